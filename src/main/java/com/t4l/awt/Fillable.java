package com.t4l.awt;

import java.awt.Paint;

/**
 * Something filled with a paint.
 */
public interface Fillable {
	public Paint getFill();

	public void setFill(Paint p);
}
