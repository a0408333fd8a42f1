package net.thread;

import org.apache.log4j.Logger;

/**
 * Lớp cơ sở cho các tiến trình tính cước
 */
public abstract class PortalThread
{
	protected abstract void processSession() throws Exception;

	/**
	 * Ghi thông báo vào logger "rating"
	 */
	protected void logMonitor(String message) {
		Logger.getLogger("rating").info(message);
	}
}
