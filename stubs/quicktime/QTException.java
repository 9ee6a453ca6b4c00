package quicktime;

/** Stand-in for QuickTime for Java's QTException: an error with QuickTime's numeric code. */
public class QTException extends Exception {
	int code;

	public QTException(int code) {
		super("QuickTime error " + code);
		this.code = code;
	}

	public QTException(String message) {
		super(message);
	}

	public int errorCode() {
		return code;
	}

	public static String errorCodeToString(int code) {
		if (code == -2048)
			return "noMovieFound";
		if (code == -2009)
			return "invalidMovie";
		return "error" + code;
	}
}
