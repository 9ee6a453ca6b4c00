package com.t4l.awt.paintedstroke;

import java.util.Map;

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
}
