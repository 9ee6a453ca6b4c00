package com.t4l.swing;

import com.t4l.awt.MiscAWT;

/**
 * Runs the dialogs shown while the application starts on the event dispatch thread.
 */
public class StartupDialogManager {
	/** Runs r on the event dispatch thread and returns when it has finished. */
	public static void runDialog(Runnable r) {
		runDialog(false, r);
	}

	/** With later, r is only queued on the event dispatch thread and this returns at once. */
	public static void runDialog(boolean later, Runnable r) {
		MiscAWT.runInEventDispatchThread(!later, r);
	}
}
