package quicktime.std.image;

import quicktime.QTObject;
import quicktime.qd.ColorTable;
import quicktime.qd.PixMap;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.util.RawEncodedImage;

/**
 * Stand-in for QuickTime for Java's CSequence, a compression sequence. Every frame is a key frame,
 * written losslessly as the graphics world's ARGB pixels.
 */
public class CSequence extends QTObject {
	ImageDescription description;

	public CSequence(QDGraphics gw, QDRect rect, int depth, int cType, CodecComponent codec, int spatialQuality,
			int temporalQuality, int keyFrameRate, ColorTable colors, int flags) {
		description = new ImageDescription(cType, rect.getWidth(), rect.getHeight());
	}

	public ImageDescription getDescription() {
		return description;
	}

	/**
	 * Ignores the flags, the origin of rect and the chosen codec, unlike QuickTime. Similarity is
	 * always 0, which is QuickTime's value for a key frame.
	 */
	public CompressedFrameInfo compressFrame(QDGraphics gw, QDRect rect, int flags, RawEncodedImage out) {
		PixMap p = gw.getPixMap();
		int n = rect.getWidth() * rect.getHeight();
		byte[] b = new byte[n * 4];
		for (int i = 0; i < n; i++) {
			int argb = p.getARGB(i);
			b[i * 4] = (byte) (argb >>> 24);
			b[i * 4 + 1] = (byte) (argb >> 16);
			b[i * 4 + 2] = (byte) (argb >> 8);
			b[i * 4 + 3] = (byte) argb;
		}
		out.copyFromArray(0, b, 0, b.length);
		return new CompressedFrameInfo(0, b.length);
	}
}
