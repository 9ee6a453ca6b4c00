package com.t4l.event;

import javax.swing.event.ChangeEvent;

/**
 * Tells that an operation has come further, or, without a fraction, that it ended.
 */
public class ProgressEvent extends ChangeEvent {
	/** The operation ended. */
	public ProgressEvent(Object source) {
		super(source);
	}

	/** The fraction done, from 0 to 1, is not kept. */
	public ProgressEvent(Object source, double fraction) {
		super(source);
	}
}
