/*
 * Scheduled task that runs one RatingVoice session per start() call on the calling thread. running
 * is true only during that call, and any exception is printed with the task id rather than
 * rethrown.
 */
package net.jalnevex;

import net.schedule.TaskAbstract;

public class CallRatingVoice extends TaskAbstract{
	
	private boolean running = false ;

	@Override
	public void start() {
		try {
			this.running = true ;
			
			RatingVoice excVoice = new RatingVoice() ;
			excVoice.processSession();
			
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
