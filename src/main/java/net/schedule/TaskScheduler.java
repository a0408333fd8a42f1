/*
 * Starts the program: it loads the configuration, creates each task listed under task-id from its
 * configured class, and runs it every interval seconds, beginning at once. Each tick skips a task
 * that still reports itself running. A shutdown hook stops every created task.
 */
package net.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.ralsaren.AppConfig;
import net.ralsaren.Props;

/**
 * Khởi động chương trình: chạy các tác vụ trong conf/task.properties, mỗi tác vụ theo chu kỳ
 * interval (giây) của nó
 */
public class TaskScheduler
{
	public static void main(String[] args) throws Exception {
		AppConfig.Configure();
		Props props = AppConfig.getTaskProps();
		String[] taskIds = props.getStringArray("task-id");
		final List<TaskAbstract> tasks = new ArrayList<TaskAbstract>();
		// One thread per listed task, so one slow task does not hold back the others' ticks.
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(taskIds.length);

		for (String id : taskIds) {
			// The named class needs a public no-argument constructor and must extend TaskAbstract,
			// otherwise main throws.
			final TaskAbstract task = (TaskAbstract) Class.forName(props.getString(id + ".class")).newInstance();
			task.taskId = id;
			tasks.add(task);
			executor.scheduleAtFixedRate(new Runnable() {
				public void run() {
					if (!task.isRunning()) task.start();
				}
			}, 0, props.getLong(id + ".interval"), TimeUnit.SECONDS);
		}

		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				for (TaskAbstract task : tasks) task.stop();
			}
		});
	}
}
