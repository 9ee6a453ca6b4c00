package com.t4l.awt;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A line of some width with filled arrowheads, sized from the width, at the path's end, at its
 * start, or at both.
 */
public class ArrowStroke implements Stroke, Serializable {
	public static final int ARROW_NONE = 0;
	public static final int ARROW_END = 1;
	public static final int ARROW_BOTH = 2;
	public static final int ARROW_BEGIN = 3;

	private float width;
	private int mode;

	public ArrowStroke(float width, int mode) {
		this.width = width;
		this.mode = mode;
	}

	public Shape createStrokedShape(Shape s) {
		Area area = new Area(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(s));
		Point2D[] ends = ends(s);
		if (ends == null) return area;
		if (mode == ARROW_END || mode == ARROW_BOTH) area.add(head(ends[3], ends[2]));
		if (mode == ARROW_BEGIN || mode == ARROW_BOTH) area.add(head(ends[0], ends[1]));
		return area;
	}

	/** The first point, the point after it, the point before the last, and the last. */
	private static Point2D[] ends(Shape s) {
		Point2D first = null, second = null, before = null, last = null;
		float[] c = new float[6];
		for (PathIterator i = s.getPathIterator(null, 1); !i.isDone(); i.next()) {
			if (i.currentSegment(c) == PathIterator.SEG_CLOSE) continue;
			Point2D p = new Point2D.Float(c[0], c[1]);
			if (first == null) first = p;
			else if (second == null || second.equals(first)) second = p;
			if (last == null || !p.equals(last)) before = last;
			last = p;
		}
		if (second == null || before == null) return null;
		return new Point2D[] { first, second, before, last };
	}

	/** A triangle with its tip at tip, pointing away from from. */
	private Area head(Point2D tip, Point2D from) {
		double size = Math.max(6, width * 3);
		GeneralPath p = new GeneralPath();
		p.moveTo(0, 0);
		p.lineTo(-size, -size / 2);
		p.lineTo(-size, size / 2);
		p.closePath();
		AffineTransform t = AffineTransform.getTranslateInstance(tip.getX(), tip.getY());
		t.rotate(Math.atan2(tip.getY() - from.getY(), tip.getX() - from.getX()));
		return new Area(t.createTransformedShape(p));
	}
}
