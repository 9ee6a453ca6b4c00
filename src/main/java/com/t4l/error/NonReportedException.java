package com.t4l.error;

/**
 * An error the user is shown but that is not sent to error reporting.
 */
public class NonReportedException extends RuntimeException {
	public NonReportedException(String message) {
		super(message);
	}

	public NonReportedException(Throwable cause) {
		super(cause);
	}
}
