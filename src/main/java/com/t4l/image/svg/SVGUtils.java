package com.t4l.image.svg;

import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import com.sun.glf.goodies.GradientPaintExt;
import com.t4l.awt.CircularGradientPaintExt;

/**
 * Fills in the forms the SVG export writes.
 */
public class SVGUtils {
	/**
	 * A linear or radial multiple-colour gradient as a GradientPaintExt or CircularGradientPaintExt
	 * (fractions turned into band widths); any other fill, the same instance. bounds is where
	 * the fill is drawn.
	 */
	public static Paint prepForSVG(Paint fill, Rectangle2D bounds) {
		if (!(fill instanceof MultipleGradientPaint)) return fill;
		MultipleGradientPaint p = (MultipleGradientPaint) fill;
		float[] fractions = p.getFractions(), intervals = new float[Math.max(1, fractions.length - 1)];
		for (int i = 1; i < fractions.length; i++) intervals[i - 1] = fractions[i] - fractions[i - 1];
		if (fill instanceof LinearGradientPaint) {
			LinearGradientPaint l = (LinearGradientPaint) fill;
			return new GradientPaintExt(l.getStartPoint(), l.getEndPoint(), intervals, p.getColors(),
					p.getCycleMethod() == MultipleGradientPaint.CycleMethod.REFLECT);
		}
		RadialGradientPaint r = (RadialGradientPaint) fill;
		Point2D c = r.getCenterPoint();
		return new CircularGradientPaintExt(new Point2D.Double(c.getX() + r.getRadius(), c.getY()), c, intervals, p.getColors());
	}
}
