/*
 * A scheduled task that runs one ExportData pass on each start call and prints any exception with
 * the task id.
 */
package net.lorronia;

import net.schedule.TaskAbstract;

public class CallExpData extends TaskAbstract
{
	
	private boolean running = false;
	
	public void start() {
		
		try {
			// True only while start is running, because finally resets it.
			this.running = true;
			
			ExportData excExport = new ExportData();
			excExport.run();
			
		} catch (Exception e) {
			System.out.println("[" + this.taskId + "] " + e.getMessage());
		} finally {
			this.running = false;
		}
	}

	public void stop() {
		System.out.println("Stop task [" + this.taskId + "]");
	}

	public boolean isRunning() {
		return this.running;
	}
	
}
