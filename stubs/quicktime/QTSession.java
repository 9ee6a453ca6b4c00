package quicktime;

/**
 * Stand-in for QuickTime for Java's QTSession (QuickTime is not available here): opening a
 * session always succeeds and the version reported is QuickTime 7.6. Opens nest: the session
 * stays initialized until it has been closed as often as opened.
 */
public class QTSession {
	static int opens = 0;

	public static synchronized void open() throws QTException {
		opens++;
	}

	public static synchronized void close() {
		if (opens > 0)
			opens--;
	}

	public static synchronized boolean isInitialized() {
		return opens > 0;
	}

	/** The QuickTime version, major version in the top byte. */
	public static int getQTVersion() {
		return 0x07600000;
	}
}
