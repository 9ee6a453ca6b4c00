package com.t4l.awt;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A paint that tiles an image.
 */
public interface IsTexturePaint {
	public BufferedImage getImage();

	public Rectangle2D getAnchorRect();
}
