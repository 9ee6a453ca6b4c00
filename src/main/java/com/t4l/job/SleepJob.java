package com.t4l.job;

/**
 * Holds its JobManager's queue for a while.
 */
public class SleepJob extends Job {
	int ms;

	public SleepJob(int ms) {
		this.ms = ms;
	}

	public void run() {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
