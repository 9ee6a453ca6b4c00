package com.t4l.awt;

import java.awt.geom.Rectangle2D;

/**
 * Something that can be mirrored within a rectangle.
 */
public interface Flippable {
	public void flipHorizontal(Rectangle2D r);

	public void flipVertical(Rectangle2D r);
}
