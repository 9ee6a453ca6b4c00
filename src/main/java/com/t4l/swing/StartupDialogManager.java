package com.t4l.swing;

import javax.swing.SwingUtilities;

import com.t4l.error.ErrorManager;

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
		if (later) {
			SwingUtilities.invokeLater(r);
		} else if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				ErrorManager.println(e);
			}
		}
	}
}
