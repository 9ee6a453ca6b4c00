/*
 * Stand-in for the com.sun.glf.goodies lighting library, which no registry serves: a small
 * working replacement with only the members this library calls.
 */
package com.sun.glf.goodies;

import java.awt.image.BufferedImage;

/**
 * Heights from the gray levels of an image, scaled by heightScale.
 */
public class ElevationMap {
	int width, height;
	double[] heights;

	public ElevationMap(BufferedImage map, boolean whiteIsHigh, int heightScale) {
		width = map.getWidth();
		height = map.getHeight();
		heights = new double[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int rgb = map.getRGB(x, y);
				double gray = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 765.0;
				heights[y * width + x] = (whiteIsHigh ? gray : 1 - gray) * heightScale;
			}
		}
	}

	double get(int x, int y) {
		return heights[Math.max(0, Math.min(height - 1, y)) * width + Math.max(0, Math.min(width - 1, x))];
	}
}
