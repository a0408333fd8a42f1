/*
 * Runs the scheduler's main with the test task list and waits for the export task to write its
 * query result.
 */
package net.schedule;

import static org.junit.Assert.*;

import java.io.File;

import net.BillingTest;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class TaskSchedulerTest extends BillingTest
{
	/** conf/task.properties of the tests lists the export task alone. */
	@Test
	public void startsListedTasks() throws Exception {
		FileUtils.deleteDirectory(new File("exp"));
		new File("exp").mkdirs();
		sql("DELETE FROM billing.config_run_sql");
		sql("INSERT INTO billing.config_run_sql (NAME, `SQL`, FILE_NAME, STATUS) VALUES ('Xuất', 'SELECT 42', 'started', 1)");

		TaskScheduler.main(new String[0]);

		File exported = null;
		// Polls for up to ten seconds and also waits for a non-empty file, since the file can
		// exist before its content is written.
		for (int i = 0; i < 100 && (exported == null || exported.length() == 0); i++) {
			Thread.sleep(100);
			exported = fileStartingWith("exp", "started_");
		}
		// The single-row, single-column result is written as one line.
		assertEquals("42\n", FileUtils.readFileToString(exported, "UTF-8"));
	}
}
