package net;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.db.DatabasePooling;

/**
 * Helpers for the tests, which run in target/work with the conf/ of src/test/work and the
 * billing database that .ci/run loads.
 */
public abstract class BillingTest
{
	/** Runs a statement with its values as parameters. */
	public static void sql(String sql, Object... values) throws Exception {
		Connection cn = new DatabasePooling().getConnection();
		try {
			PreparedStatement stmt = cn.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) stmt.setObject(i + 1, values[i]);
			stmt.execute();
		} finally {
			cn.close();
		}
	}

	/** Each row of a query, its columns joined by commas. */
	public static List<String> rows(String sql) throws Exception {
		Connection cn = new DatabasePooling().getConnection();
		try {
			ResultSet rs = cn.createStatement().executeQuery(sql);
			List<String> rows = new ArrayList<String>();
			while (rs.next()) {
				StringBuilder row = new StringBuilder(rs.getString(1));
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append(',').append(rs.getString(i));
				rows.add(row.toString());
			}
			return rows;
		} finally {
			cn.close();
		}
	}

	/** The one file in a folder whose name starts with prefix. */
	public static File fileStartingWith(String dir, String prefix) {
		File found = null;
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().startsWith(prefix)) found = files[i];
		}
		return found;
	}

	/** Waits up to half a second for user billing to hold at most open connections; returns how many it holds. */
	public static int connections(int open) throws Exception {
		int held = Integer.MAX_VALUE;
		for (int i = 0; i < 10 && held > open; i++) {
			if (i > 0) Thread.sleep(50);
			held = Integer.parseInt(rows("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'billing'").get(0));
		}
		return held;
	}
}
