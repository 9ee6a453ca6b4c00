package com.t4l.job;

import java.util.Vector;

import com.t4l.Cancellable;
import com.t4l.error.ErrorManager;

/**
 * A queue of jobs run one at a time by a daemon thread. Higher priorities run first; equal
 * priorities run in the order they were added. A plain Runnable has priority 0.
 */
public class JobManager {
	public static JobManager background = new JobManager("Background Jobs");
	public static JobManager initializer = new JobManager("Initializer Jobs");

	private String name;
	private Vector queue = new Vector();
	private Thread worker;
	private boolean active = true;

	public JobManager(String name) {
		this.name = name;
	}

	public synchronized void addJob(Runnable job) {
		int priority = getPriority(job);
		int i = queue.size();
		while (i > 0 && getPriority((Runnable) queue.get(i - 1)) < priority) i--;
		queue.add(i, job);
		startWorker();
	}

	/** An inactive manager keeps its jobs queued until it is active again. */
	public synchronized void setActive(boolean active) {
		this.active = active;
		startWorker();
	}

	/** Drops the queued jobs, cancelling those that are Cancellable. */
	public synchronized void cancelAll(boolean b) {
		for (int i = 0; i < queue.size(); i++) {
			if (queue.get(i) instanceof Cancellable) ((Cancellable) queue.get(i)).cancel();
		}
		queue.clear();
	}

	private void startWorker() {
		if (worker == null && active && queue.size() > 0) {
			worker = new Thread(name) {
				public void run() {
					while (true) {
						Runnable next = nextJob();
						if (next == null) return;
						try {
							next.run();
						} catch (Throwable t) {
							ErrorManager.println(t);
						}
					}
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
	}

	private synchronized Runnable nextJob() {
		if (queue.size() == 0 || !active) {
			worker = null;
			return null;
		}
		return (Runnable) queue.remove(0);
	}

	private static int getPriority(Runnable r) {
		return r instanceof Job ? ((Job) r).getPriority() : 0;
	}
}
