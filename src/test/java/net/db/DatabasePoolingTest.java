/*
 * Switching the static config file to an Oracle one exposes its ids and fails to connect, and
 * switching back restores the normal pool.
 */
package net.db;

import static org.junit.Assert.*;

import java.sql.SQLException;

import org.junit.Test;

public class DatabasePoolingTest
{
	@Test
	public void oracleModeBuildsOneSourceAnId() throws Exception {
		DatabasePooling pool = new DatabasePooling();
		DatabasePooling.setDBConfigFile("conf/oracle.properties");
		try {
			assertTrue(pool.isExists("default"));
			assertTrue(pool.isExists("report"));
			try {
				pool.getConnection();
				fail("no Oracle server runs here");
			} catch (SQLException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("could not establish the connection"));
			}
		} finally {
			// Restored in finally so later tests keep the normal config even when an assertion
			// above fails.
			DatabasePooling.setDBConfigFile("conf/database.properties");
		}
		assertFalse(pool.isExists("default"));
		pool.getConnection().close();
	}
}
