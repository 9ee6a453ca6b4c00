package com.t4l.awt;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Transforms between rectangles.
 */
public class AffineTransformUtils {
	/** The bounds of the transformed rectangle, as a new object. */
	public static Rectangle2D transform(AffineTransform t, Rectangle2D r) {
		return t.createTransformedShape(r).getBounds2D();
	}

	/** The scale and translation that map from onto to; an empty from gives a translation only. */
	public static AffineTransform createTransform(Rectangle2D from, Rectangle2D to) {
		AffineTransform t = AffineTransform.getTranslateInstance(to.getX(), to.getY());
		if (from.getWidth() > 0 && from.getHeight() > 0) t.scale(to.getWidth() / from.getWidth(), to.getHeight() / from.getHeight());
		t.translate(-from.getX(), -from.getY());
		return t;
	}
}
