package com.t4l.awt;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A TexturePaint that can be stored in the preferences.
 */
public class CachingTexturePaint extends TexturePaint implements IsTexturePaint {
	public CachingTexturePaint(BufferedImage image, Rectangle2D anchor) {
		super(image, anchor);
	}
}
