package com.t4l.awt;

import java.awt.geom.Rectangle2D;

/**
 * Something with bounds in its own coordinates.
 */
public interface HasBounds {
	public Rectangle2D getBounds();
}
