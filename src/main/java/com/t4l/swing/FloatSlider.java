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

	public float getFloatValue() {
		return wholeUnits ? getValue() : min + getValue() * (max - min) / 1000;
	}

	private int toInt(float f) {
		f = Math.max(min, Math.min(max, f));
		return wholeUnits ? Math.round(f) : Math.round((f - min) * 1000 / (max - min));
	}

	/** Moves the knob and notifies the listeners. */
	public void setFloatValue(float f) {
		setValue(toInt(f));
	}

	/** Sets the value, kept in range, without notifying the listeners. */
	public void setFloatValueSafely(float f) {
		javax.swing.event.ChangeListener[] listeners = getChangeListeners();
		for (int i = 0; i < listeners.length; i++) removeChangeListener(listeners[i]);
		setValue(toInt(f));
		for (int i = 0; i < listeners.length; i++) addChangeListener(listeners[i]);
	}
}
