package com.t4l.event;

import javax.swing.event.ChangeEvent;

/**
 * Tells how far an operation has come: a fraction from 0 to 1, or, without one, that it ended.
 */
public class ProgressEvent extends ChangeEvent {
	double fraction = -1;

	/** The operation ended. */
	public ProgressEvent(Object source) {
		super(source);
	}

	public ProgressEvent(Object source, double fraction) {
		super(source);
		this.fraction = fraction;
	}

	/** The fraction done, or -1 when the operation ended. */
	public double getFraction() {
		return fraction;
	}
}
