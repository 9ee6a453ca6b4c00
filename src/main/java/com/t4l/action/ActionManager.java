package com.t4l.action;

import java.util.Timer;
import java.util.TimerTask;

import com.t4l.error.ErrorManager;

/**
 * Runs work on a timer.
 */
public class ActionManager {
	/** A daemon thread, so scheduled work never keeps the JVM alive. */
	private static Timer timer = new Timer("ActionManager", true);

	/** Runs r every periodMs milliseconds; a failing run is logged and the next still runs. */
	public static void scheduleTimedRunnable(final Runnable r, int periodMs) {
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					ErrorManager.println(t);
				}
			}
		}, periodMs, periodMs);
	}
}
