package quicktime.qd;

import quicktime.QTObject;
import quicktime.util.RawEncodedImage;

/**
 * Stand-in for QuickTime for Java's PixMap: the pixel bytes of a graphics world, rows without
 * padding, in one of the QDConstants formats.
 */
public class PixMap extends QTObject {
	int format, width, height, bytesPerPixel;
	byte[] data;

	PixMap(int format, int width, int height) {
		this.format = format;
		this.width = width;
		this.height = height;
		bytesPerPixel = format == QDConstants.k24RGBPixelFormat || format == QDConstants.k24BGRPixelFormat ? 3 : 4;
		data = new byte[width * height * bytesPerPixel];
	}

	public int getPixelFormat() {
		return format;
	}

	public int getPixelSize() {
		return bytesPerPixel * 8;
	}

	public int getRowBytes() {
		return width * bytesPerPixel;
	}

	/** A live view: what is written into it shows in later reads. */
	public RawEncodedImage getPixelData() {
		return new RawEncodedImage(data);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Pixel i (row by row) as ARGB. */
	public int getARGB(int i) {
		int o = i * bytesPerPixel, a = 255, r, g, b;
		switch (format) {
		case QDConstants.k32ABGRPixelFormat:
			a = data[o] & 0xff; b = data[o + 1] & 0xff; g = data[o + 2] & 0xff; r = data[o + 3] & 0xff;
			break;
		case QDConstants.k32BGRAPixelFormat:
			b = data[o] & 0xff; g = data[o + 1] & 0xff; r = data[o + 2] & 0xff; a = data[o + 3] & 0xff;
			break;
		case QDConstants.k32RGBAPixelFormat:
			r = data[o] & 0xff; g = data[o + 1] & 0xff; b = data[o + 2] & 0xff; a = data[o + 3] & 0xff;
			break;
		case QDConstants.k24BGRPixelFormat:
			b = data[o] & 0xff; g = data[o + 1] & 0xff; r = data[o + 2] & 0xff;
			break;
		case QDConstants.k24RGBPixelFormat:
			r = data[o] & 0xff; g = data[o + 1] & 0xff; b = data[o + 2] & 0xff;
			break;
		default:
			a = data[o] & 0xff; r = data[o + 1] & 0xff; g = data[o + 2] & 0xff; b = data[o + 3] & 0xff;
		}
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/** Sets pixel i (row by row) from ARGB; formats without alpha drop it. */
	public void setARGB(int i, int argb) {
		int o = i * bytesPerPixel;
		byte a = (byte) (argb >>> 24), r = (byte) (argb >> 16), g = (byte) (argb >> 8), b = (byte) argb;
		byte[] p;
		switch (format) {
		case QDConstants.k32ABGRPixelFormat: p = new byte[] { a, b, g, r }; break;
		case QDConstants.k32BGRAPixelFormat: p = new byte[] { b, g, r, a }; break;
		case QDConstants.k32RGBAPixelFormat: p = new byte[] { r, g, b, a }; break;
		case QDConstants.k24BGRPixelFormat: p = new byte[] { b, g, r }; break;
		case QDConstants.k24RGBPixelFormat: p = new byte[] { r, g, b }; break;
		default: p = new byte[] { a, r, g, b };
		}
		System.arraycopy(p, 0, data, o, p.length);
	}
}
