package quicktime.io;

import quicktime.QTException;

/** Stand-in for QuickTime for Java's QTIOException: a file error. */
public class QTIOException extends QTException {
	public QTIOException(String message) {
		super(message);
	}
}
