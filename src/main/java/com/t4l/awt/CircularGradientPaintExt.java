package com.t4l.awt;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A radial gradient of several colours, centred on point2 with the radius to point1: band k
 * of the radius is intervals[k] wide and colour k starts where band k does. It paints through
 * java.awt.RadialGradientPaint.
 */
public class CircularGradientPaintExt implements java.awt.Paint {
	private Point2D p1, p2;
	private float[] intervals;
	private Color[] colors;
	private RadialGradientPaint paint;

	public CircularGradientPaintExt(Point2D p1, Point2D p2, float[] intervals, Color[] colors) {
		this.p1 = p1;
		this.p2 = p2;
		this.intervals = intervals;
		this.colors = colors;
		float[] fractions = new float[colors.length];
		for (int k = 1; k < colors.length; k++) {
			fractions[k] = Math.min(1, Math.max(fractions[k - 1] + 1e-4f, fractions[k - 1] + intervals[k - 1]));
		}
		paint = new RadialGradientPaint(p2, (float) Math.max(1e-3, p1.distance(p2)), fractions, colors);
	}

	public Point2D getPoint1() {
		return p1;
	}

	public Point2D getPoint2() {
		return p2;
	}

	public Color[] getColors() {
		return colors;
	}

	public float[] getIntervals() {
		return intervals;
	}

	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return paint.createContext(cm, deviceBounds, userBounds, xform, hints);
	}

	public int getTransparency() {
		return paint.getTransparency();
	}
}
