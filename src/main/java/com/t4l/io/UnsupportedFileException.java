package com.t4l.io;

/**
 * The file cannot be read as the kind of document asked for.
 */
public class UnsupportedFileException extends RuntimeException {
	public UnsupportedFileException(String message) {
		super(message);
	}
}
