package com.t4l.visual.action;

/**
 * Thrown when a change would put a member outside a canvas that keeps its members inside.
 */
public class ConstraintsException extends RuntimeException {
	public ConstraintsException(String message) {
		super(message);
	}
}
