/*
 * Scheduled task that runs one PBXCONF rating pass per start() call. Each call builds a fresh
 * RatingPBXCONF and runs it on the calling thread, keeping running true only for that call and
 * printing any exception with the task id.
 */
package net.jalnevex;

import net.schedule.TaskAbstract;

public class CallRatingPBXCONF extends TaskAbstract{
	
	private boolean running = false ;

	@Override
	public void start() {
		try {
			this.running = true ;
			
			RatingPBXCONF excPBXCONF = new RatingPBXCONF() ;
			excPBXCONF.processSession();
			
		} catch (Exception e) {
			System.out.println("[" + this.taskId + "] " + e.getMessage()) ;
		} finally {
			this.running = false ;
		}
	}

	@Override
	public void stop() {
		System.out.println("Stop task [" + this.taskId + "]") ;
	}

	@Override
	public boolean isRunning() {
		return this.running;
	}

}
