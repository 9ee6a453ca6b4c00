package com.t4l.job;

/**
 * Work for a JobManager. Jobs of higher priority run first.
 */
public abstract class Job implements Runnable {
	public abstract void run();

	public int getPriority() {
		return 0;
	}
}
