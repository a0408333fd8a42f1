/*
 * Checks that the synthesis task calls only enabled procedures, passing the previous day's MMyyyy,
 * and that the export task writes only enabled queries to files under exp/. In each case a failing
 * entry ends the run without leaving a connection open.
 */
package net.lorronia;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import net.BillingTest;
import net.utils.Utility;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class DataTest extends BillingTest
{
	@Test
	public void callsEnabledProcedures() throws Exception {
		sql("DROP TABLE IF EXISTS billing.synthesis_log");
		// A fresh log table, written by the created procedures, shows which ones were called and
		// with what argument.
		sql("CREATE TABLE billing.synthesis_log (MONTH VARCHAR(6), NAME VARCHAR(10))");
		sql("DELETE FROM billing.config_run_datasynthesis");
		// a procedure that is missing stops the run, and its connection is closed
		sql("INSERT INTO billing.config_run_datasynthesis VALUES ('Thiếu', 'billing.synthesis_missing(?)', 1, 2)");
		int open = connections(1);
		for (String name : new String[] {"on", "off"}) {
			sql("DROP PROCEDURE IF EXISTS billing.synthesis_" + name);
			// Each procedure logs its argument and its name, then returns a one-row result.
			sql("CREATE PROCEDURE billing.synthesis_" + name + "(IN p_month VARCHAR(6)) BEGIN "
					+ "INSERT INTO billing.synthesis_log VALUES (p_month, '" + name + "'); SELECT 'OK'; END");
			sql("INSERT INTO billing.config_run_datasynthesis VALUES (?, ?, ?, 1)",
					"Tổng hợp " + name, "billing.synthesis_" + name + "(?)", name.equals("on") ? 1 : 0);
		}

		new CallData().start();

		// The argument is the previous day's MMyyyy, six characters to fit the MONTH column.
		assertEquals(Arrays.asList(Utility.getDateTimeBefore("MMyyyy") + ",on"), rows("SELECT MONTH, NAME FROM billing.synthesis_log"));
		assertTrue(connections(open) <= open);
	}

	@Test
	public void exportsEnabledQueries() throws Exception {
		FileUtils.deleteDirectory(new File("exp"));
		new File("exp").mkdirs();
		sql("DELETE FROM billing.config_run_sql");
		sql("INSERT INTO billing.config_run_sql (NAME, `SQL`, FILE_NAME, STATUS) VALUES (?, ?, ?, ?)",
				"Xuất", "SELECT '$part$', 1, NULL UNION ALL SELECT 'b', 2, 'c'", "on", 1);
		sql("INSERT INTO billing.config_run_sql (NAME, `SQL`, FILE_NAME, STATUS) VALUES (?, ?, ?, ?)",
				"Xuất", "SELECT 1", "off", 0);
		// a query that fails stops the run, and its connection is closed
		sql("INSERT INTO billing.config_run_sql (NAME, `SQL`, FILE_NAME, STATUS) VALUES (?, ?, ?, ?)",
				"Lỗi", "SELECT * FROM billing.no_table", "failed", 1);
		int open = connections(1);

		new CallExpData().start();

		File exported = fileStartingWith("exp", "on_");
		assertEquals(Arrays.asList("p" + Utility.getDateTimeBefore("MMyyyy") + ",1,null", "b,2,c"), FileUtils.readLines(exported, "UTF-8"));
		// A single file, so neither the disabled query nor the failing one left a file.
		assertEquals(1, new File("exp").list().length);
		assertTrue(connections(open) <= open);
	}
}
