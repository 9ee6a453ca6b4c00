package com.t4l.awt.paintedstroke;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import com.t4l.io.ResourceManager;

/**
 * A stroke drawn around a shape in two passes, below and above the shape's fill, and saved as
 * XML text.
 */
public abstract class PaintedStroke {
	public PaintedStroke() {
	}

	/** Rebuilds the stroke from the text toXML wrote. */
	public PaintedStroke(String objectdata, Map resources) {
		initialize(objectdata, resources);
	}

	public abstract void initialize(String objectdata, Map resources);

	public abstract String toXML(ResourceManager rm);

	public abstract Rectangle2D getBounds(Shape shape);

	public abstract void paintStoke(Graphics2D g, Shape shape, boolean below);
}
