/*
 * Scheduled task that runs one ExportCDR pass synchronously inside start and reports running as
 * true only while that pass is in progress; stop only prints a message.
 */
package net.valvolia;

import net.schedule.TaskAbstract;

public class CallFTP extends TaskAbstract {

	private boolean running = false;

	@Override
	public void start() {
		try {
			running = true;

			ExportCDR excFtp = new ExportCDR();
			excFtp.run();

		} catch (Exception e) {
			System.out.println("[" + this.taskId + "] " + e.getMessage());
		} finally {
			running = false;
		}

	}

	@Override
	public void stop() {
		System.out.println("Stop task [" + this.taskId + "]");

	}

	public boolean isRunning() {
		return running;
	}
}
