package com.android.norletra.phone;

import java.util.concurrent.Executor;

/**
 * Runs each task on a new thread.
 */
class ThreadPerTaskExecutor implements Executor {
	/**
	 * No pooling or queueing: every call starts its own thread.
	 */
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
