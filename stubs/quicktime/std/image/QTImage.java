package quicktime.std.image;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;

/** Stand-in for QuickTime for Java's image compression manager calls. */
public class QTImage {
	/** An upper bound of one compressed frame: its ARGB pixels. */
	public static int getMaxCompressionSize(QDGraphics gw, QDRect rect, int depth, int quality, int cType, CodecComponent codec) {
		return rect.getWidth() * rect.getHeight() * 4;
	}
}
