package com.t4l;

/**
 * Thrown when the user cancels a long operation.
 */
public class UserCancelledException extends RuntimeException {
	public UserCancelledException() {
	}

	public UserCancelledException(String message) {
		super(message);
	}
}
