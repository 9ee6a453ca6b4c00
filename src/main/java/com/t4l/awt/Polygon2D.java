/*
 * Implements Shape by passing every bounds, hit test and path iteration to one Path2D.Float, so
 * append is how the outline grows. Float declares nothing of its own, so a new Float is an empty
 * shape until something is appended, and each appended shape becomes part of what contains and
 * intersects test.
 */
package com.t4l.awt;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A polygonal outline, such as a clip.
 */
public abstract class Polygon2D implements Shape, Serializable {
	/**
	 * Protected and not final, so a subclass can edit or replace the path that all the Shape
	 * methods read.
	 */
	protected Path2D path = new Path2D.Float();

	/** Adds the outline of the shape: a rectangle gives 4 vertices. */
	public void append(Shape s) {
		// With connect false, each appended shape begins its own subpath instead of being joined
		// to the last point by a line.
		path.append(s, false);
	}

	public Rectangle getBounds() {
		return path.getBounds();
	}

	public Rectangle2D getBounds2D() {
		return path.getBounds2D();
	}

	public boolean contains(double x, double y) {
		return path.contains(x, y);
	}

	public boolean contains(Point2D p) {
		return path.contains(p);
	}

	public boolean intersects(double x, double y, double w, double h) {
		return path.intersects(x, y, w, h);
	}

	public boolean intersects(Rectangle2D r) {
		return path.intersects(r);
	}

	public boolean contains(double x, double y, double w, double h) {
		return path.contains(x, y, w, h);
	}

	public boolean contains(Rectangle2D r) {
		return path.contains(r);
	}

	public PathIterator getPathIterator(AffineTransform at) {
		return path.getPathIterator(at);
	}

	public PathIterator getPathIterator(AffineTransform at, double flatness) {
		return path.getPathIterator(at, flatness);
	}

	/** A polygon with float coordinates, empty when built. */
	public static class Float extends Polygon2D {
	}
}
