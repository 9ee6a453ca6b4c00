package com.t4l;

/**
 * A long operation the user may cancel.
 */
public interface Cancellable {
	public boolean isCancelled();

	public void cancel();
}
