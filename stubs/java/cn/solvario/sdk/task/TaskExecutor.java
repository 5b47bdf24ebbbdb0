/*
 * Stand-in for the Solvario SDK: runs the SDK's requests on a background thread.
 */
package cn.solvario.sdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
	private static final TaskExecutor instance = new TaskExecutor();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static TaskExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
