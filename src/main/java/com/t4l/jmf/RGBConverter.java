/*
 * Turns packed-int video pixels into TYPE_INT_RGB image rows, taking masks, strides and row order
 * from the RGBFormat and falling back to 0xRRGGBB, stride 1, line width w and top-down where a
 * value is NOT_SPECIFIED.
 */
package com.t4l.jmf;

import java.awt.image.BufferedImage;

import javax.media.Format;
import javax.media.format.RGBFormat;

/**
 * Copies packed-int video pixels into images.
 */
public class RGBConverter {
	/**
	 * Copies the pixels from offset into dst (TYPE_INT_RGB), honouring the format's masks,
	 * strides and bottom-up order.
	 */
	public static void populateImage(int[] data, int offset, BufferedImage dst, RGBFormat fmt) {
		int w = dst.getWidth(), h = dst.getHeight();
		int red = fmt.getRedMask() == Format.NOT_SPECIFIED ? 0xff0000 : fmt.getRedMask();
		int green = fmt.getGreenMask() == Format.NOT_SPECIFIED ? 0xff00 : fmt.getGreenMask();
		int blue = fmt.getBlueMask() == Format.NOT_SPECIFIED ? 0xff : fmt.getBlueMask();
		int stride = fmt.getPixelStride() == Format.NOT_SPECIFIED ? 1 : fmt.getPixelStride();
		int line = fmt.getLineStride() == Format.NOT_SPECIFIED ? w : fmt.getLineStride();
		boolean flipped = fmt.getFlipped() == Format.TRUE;
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			// For a flipped frame the last stored row becomes image row 0.
			int start = offset + (flipped ? h - 1 - y : y) * line;
			for (int x = 0; x < w; x++) {
				int p = data[start + x * stride];
				row[x] = channel(p, red) << 16 | channel(p, green) << 8 | channel(p, blue);
			}
			dst.getRaster().setDataElements(0, y, w, 1, row);
		}
	}

	/** The masked bits scaled to 0..255. */
	static int channel(int pixel, int mask) {
		int shift = Integer.numberOfTrailingZeros(mask);
		int max = mask >>> shift;
		// For the mask 0x7C00, shift is 10 and max is 31, so a full value of 31 gives 31 * 255 /
		// 31 = 255, with the product computed as a long.
		return (int) (((pixel & mask) >>> shift) * 255L / max);
	}
}
