package com.t4l.awt;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * An area, and a test for the transforms that keep rectangles axis-aligned.
 */
public class EfficientArea extends Area {
	public EfficientArea() {
	}

	public EfficientArea(Shape s) {
		super(s);
	}

	/** True when the transform neither rotates nor shears. */
	public static boolean isEfficientTransform(AffineTransform t) {
		return t.getShearX() == 0 && t.getShearY() == 0;
	}
}
