package com.t4l.awt;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Fills an image with a colour inside its own shape.
 */
public class SourceInComposite {
	/** Every pixel takes the colour's RGB and keeps its alpha. */
	public static void compose(BufferedImage image, Color c) {
		int rgb = c.getRGB() & 0xffffff;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, image.getRGB(x, y) & 0xff000000 | rgb);
			}
		}
	}
}
