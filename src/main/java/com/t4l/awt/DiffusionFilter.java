package com.t4l.awt;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;

/**
 * Maps the pixels of an image to the nearest colours of a palette, spreading each pixel's error
 * to its neighbours (Floyd-Steinberg) when asked. Pixels less than half opaque take the
 * palette's transparent entry, when it has one.
 */
public class DiffusionFilter {
	private IndexColorModel palette;
	private double divisor;
	private boolean diffuse;

	/** The error spread is scaled by 2 / divisor: 2 spreads all of it. */
	public DiffusionFilter(IndexColorModel palette, double divisor, boolean diffuse) {
		this.palette = palette;
		this.divisor = divisor;
		this.diffuse = diffuse;
	}

	private int nearest(int r, int g, int b) {
		int best = 0, bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < palette.getMapSize(); i++) {
			if (i == palette.getTransparentPixel()) continue;
			int dr = palette.getRed(i) - r, dg = palette.getGreen(i) - g, db = palette.getBlue(i) - b;
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDistance) {
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	/** Writes the palette index of each pixel of src into dst, an indexed image of the same size. */
	public void diffuse(BufferedImage src, BufferedImage dst) {
		int w = src.getWidth(), h = src.getHeight();
		float[][] err = new float[3][(w + 2) * 2];
		WritableRaster raster = dst.getRaster();
		java.util.HashMap cache = new java.util.HashMap();
		for (int y = 0; y < h; y++) {
			int row = (y & 1) * (w + 2), next = ((y + 1) & 1) * (w + 2);
			for (int k = 0; k < 3; k++) java.util.Arrays.fill(err[k], next, next + w + 2, 0);
			for (int x = 0; x < w; x++) {
				int argb = src.getRGB(x, y);
				if ((argb >>> 24) < 128 && palette.getTransparentPixel() != -1) {
					raster.setSample(x, y, 0, palette.getTransparentPixel());
					continue;
				}
				int[] c = { argb >> 16 & 0xff, argb >> 8 & 0xff, argb & 0xff };
				for (int k = 0; k < 3 && diffuse; k++) c[k] = Math.max(0, Math.min(255, Math.round(c[k] + err[k][row + x + 1])));
				Integer key = new Integer(c[0] << 16 | c[1] << 8 | c[2]);
				Integer index = (Integer) cache.get(key);
				if (index == null) cache.put(key, index = new Integer(nearest(c[0], c[1], c[2])));
				int i = index.intValue();
				raster.setSample(x, y, 0, i);
				if (!diffuse) continue;
				int[] p = { palette.getRed(i), palette.getGreen(i), palette.getBlue(i) };
				for (int k = 0; k < 3; k++) {
					float e = (float) ((c[k] - p[k]) * 2 / divisor);
					err[k][row + x + 2] += e * 7 / 16;
					err[k][next + x] += e * 3 / 16;
					err[k][next + x + 1] += e * 5 / 16;
					err[k][next + x + 2] += e / 16;
				}
			}
		}
	}
}
