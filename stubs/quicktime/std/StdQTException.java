package quicktime.std;

import quicktime.QTException;

/** Stand-in for QuickTime for Java's StdQTException: an error of the movie toolbox. */
public class StdQTException extends QTException {
	public StdQTException(int code) {
		super(code);
	}
}
