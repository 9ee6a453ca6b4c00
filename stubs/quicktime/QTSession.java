package quicktime;

/**
 * Stand-in for QuickTime for Java's QTSession (QuickTime is not available here): opening a
 * session always succeeds and the version reported is QuickTime 7.6.
 */
public class QTSession {
	public static void open() {
	}

	/** The QuickTime version, major version in the top byte. */
	public static int getQTVersion() {
		return 0x07600000;
	}
}
