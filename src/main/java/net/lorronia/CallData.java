/*
 * A scheduled task that runs one DataSynthesis pass on each start call and prints any exception
 * with the task id.
 */
package net.lorronia;

import net.schedule.TaskAbstract;

public class CallData extends TaskAbstract
{
	
	private boolean running = false;
	
	public void start() {
		
		try {
			// True only while start is running, because finally resets it.
			this.running = true;
			
			DataSynthesis excSynthesis = new DataSynthesis();
			excSynthesis.run();
			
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
