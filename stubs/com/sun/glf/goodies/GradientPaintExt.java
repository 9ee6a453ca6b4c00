/*
 * Stand-in for the com.sun.glf.goodies lighting library, which no registry serves: a small
 * working replacement with only the members this library calls.
 */
package com.sun.glf.goodies;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * A linear gradient of several colours: band k of the line from start to end is intervals[k]
 * wide (the bands add up to 1) and colour k starts where band k does. Cyclic goes back and
 * forth. It paints through java.awt.LinearGradientPaint.
 */
public class GradientPaintExt implements java.awt.Paint {
	private Point2D start, end;
	private float[] intervals;
	private Color[] colors;
	private boolean cyclic;
	private LinearGradientPaint paint;

	public GradientPaintExt(Point2D start, Point2D end, float[] intervals, Color[] colors, boolean cyclic) {
		this.start = start;
		this.end = end;
		this.intervals = intervals;
		this.colors = colors;
		this.cyclic = cyclic;
		float[] fractions = new float[colors.length];
		for (int k = 1; k < colors.length; k++) {
			// strictly increasing, so a band of no width is nudged
			fractions[k] = Math.min(1, Math.max(fractions[k - 1] + 1e-4f, fractions[k - 1] + intervals[k - 1]));
		}
		paint = new LinearGradientPaint(start, end, fractions, colors, cyclic ? MultipleGradientPaint.CycleMethod.REFLECT
				: MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}

	public Point2D getStart() {
		return start;
	}

	public Point2D getEnd() {
		return end;
	}

	public boolean isCyclic() {
		return cyclic;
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
