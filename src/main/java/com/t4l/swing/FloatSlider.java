package com.t4l.swing;

import javax.swing.JSlider;

/**
 * A slider over a range of floats. When the range spans 100 or more its int model counts whole
 * units (4..256 gives the ints 4..256); a narrower range is split into 1000 steps.
 */
public class FloatSlider extends JSlider {
	protected float min, max;
	protected boolean wholeUnits;

	public FloatSlider(float min, float max) {
		this.min = min;
		this.max = max;
		wholeUnits = max - min >= 100;
		setMinimum(wholeUnits ? Math.round(min) : 0);
		setMaximum(wholeUnits ? Math.round(max) : 1000);
	}
}
