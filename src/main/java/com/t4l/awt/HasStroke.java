package com.t4l.awt;

import java.awt.Paint;
import java.awt.Stroke;

/**
 * Something drawn with a stroke in a paint, which can be switched off.
 */
public interface HasStroke {
	public Stroke getStroke();

	public void setStroke(Stroke s);

	public Paint getStrokePaint();

	public void setStrokePaint(Paint p);

	public boolean isStrokeActive();

	public void setStrokeActive(boolean active);
}
