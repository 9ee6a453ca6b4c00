package quicktime.qd;

import quicktime.QTException;
import quicktime.QTObject;

/** Stand-in for QuickTime for Java's QDGraphics: an offscreen graphics world of real pixels. */
public class QDGraphics extends QTObject {
	PixMap pixMap;

	/** Format 0 means 32-bit ARGB. */
	public QDGraphics(int pixelFormat, QDRect bounds) throws QTException {
		if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0)
			throw new QTException(-50);
		pixMap = new PixMap(pixelFormat == 0 ? QDConstants.k32ARGBPixelFormat : pixelFormat, bounds.getWidth(), bounds.getHeight());
	}

	public QDGraphics(QDRect bounds) throws QTException {
		this(0, bounds);
	}

	public PixMap getPixMap() {
		return pixMap;
	}
}
