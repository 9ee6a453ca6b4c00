package com.t4l.error;

import javax.swing.SwingUtilities;

import com.t4l.swing.MessageDialog;
import com.t4l.window.WindowManager;

/**
 * Reports errors: stack traces go to System.err (and so to the session log), messages to a
 * dialog. With the system property t4l.headless=true no dialog is shown.
 */
public class ErrorManager {
	public static void println(Throwable t) {
		t.printStackTrace();
	}

	private static java.util.HashSet printed = new java.util.HashSet();

	/** Prints the stack trace only the first time that trace is seen. */
	public static void printOnce(Throwable t) {
		java.io.StringWriter w = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(w));
		synchronized (printed) {
			if (!printed.add(w.toString())) return;
		}
		System.err.print(w);
	}

	public static void showErrorDialog(String message) {
		System.err.println(message);
		if (!"true".equals(System.getProperty("t4l.headless")))
			SwingUtilities.invokeLater(new ErrorDialog(message));
	}

	/** Every uncaught exception, on the event dispatch thread too, is printed. */
	public static void initialize() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable t) {
				System.err.println("Uncaught exception in " + thread.getName() + ":");
				println(t);
			}
		});
	}

	/** The caller's stack, one frame a line. */
	public static String getStackTrace() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < trace.length; i++) {
			sb.append("\tat ").append(trace[i]).append('\n');
		}
		return sb.toString();
	}

	static class ErrorDialog implements Runnable {
		String message;

		ErrorDialog(String message) {
			this.message = message;
		}

		public void run() {
			MessageDialog.showErrorDialog(WindowManager.getForemost(), message);
		}
	}
}
