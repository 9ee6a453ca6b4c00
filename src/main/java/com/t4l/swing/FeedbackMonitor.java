package com.t4l.swing;

/**
 * Shows the progress of a long operation and tells whether the user cancelled it. Its methods
 * may be called from several threads at once.
 */
public interface FeedbackMonitor {
	public boolean isCancelled();

	/** True once the operation finished or was cancelled. */
	public boolean isDone();

	public void setProgress(int value);

	public int getProgress();

	public void setMaximum(int max);

	public int getMaximum();

	public void setIndeterminate(boolean b);

	public void setNote(String note);

	/** Ends the operation as cancelled: isCancelled and isDone are true afterwards. */
	public void cancel();
}
