package net.schedule;

/**
 * Một tác vụ được TaskScheduler chạy định kỳ
 */
public abstract class TaskAbstract
{
	protected String taskId;

	public abstract void start();

	public abstract void stop();

	public abstract boolean isRunning();
}
