package com.t4l.raster.paint;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

/**
 * Shapes for the line tool, size units across.
 */
public class ShapeMaker {
	public static Shape lineShape(float size) {
		return new Line2D.Float(0, 0, size, 0);
	}

	/** An arrowhead pointing right. */
	public static Shape simpleArrowShape(float size) {
		GeneralPath p = new GeneralPath();
		p.moveTo(0, 0);
		p.lineTo(size, size / 2);
		p.lineTo(0, size);
		p.closePath();
		return p;
	}

	/** An arrowhead pointing left. */
	public static Shape simpleArrowLeftShape(float size) {
		GeneralPath p = new GeneralPath();
		p.moveTo(size, 0);
		p.lineTo(0, size / 2);
		p.lineTo(size, size);
		p.closePath();
		return p;
	}
}
