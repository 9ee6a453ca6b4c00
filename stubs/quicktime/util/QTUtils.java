package quicktime.util;

/** Stand-in for QuickTime for Java's QTUtils: four-character codes. */
public class QTUtils {
	public static int toOSType(String s) {
		s = (s + "    ").substring(0, 4);
		return (s.charAt(0) << 24) | (s.charAt(1) << 16) | (s.charAt(2) << 8) | s.charAt(3);
	}

	public static String fromOSType(int t) {
		return "" + (char) (t >>> 24) + (char) ((t >> 16) & 0xff) + (char) ((t >> 8) & 0xff) + (char) (t & 0xff);
	}
}
