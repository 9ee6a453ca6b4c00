/*
 * Wraps a FloatSlider with a label showing its text followed by the rounded value. A change
 * listener keeps the label current.
 */
package com.t4l.editor.widgets;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.t4l.swing.FloatSlider;

/**
 * A labelled slider that shows its value.
 */
public class SliderWidget {
	public static final int FLOAT_SLIDER = 0;

	private String text;
	private JLabel label;
	private FloatSlider slider;

	public SliderWidget(String text, float min, float max, float value, int type) {
		this.text = text;
		label = new JLabel();
		slider = new FloatSlider(min, max);
		// Registered before the initial value is set, so setting the value already updates the
		// label.
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The value is rounded to a whole number: text "Size" with value 12.6 shows "Size
				// 13".
				label.setText(SliderWidget.this.text + " " + Math.round(getFloatValue()));
			}
		});
		slider.setFloatValue(value);
		// Sets the label directly as well, for the case where setting the value sends no change
		// event.
		label.setText(text + " " + Math.round(getFloatValue()));
	}

	public void addListener(ChangeListener l) {
		slider.addChangeListener(l);
	}

	public float getFloatValue() {
		return slider.getFloatValue();
	}

	public void setFloatValue(float f) {
		slider.setFloatValue(f);
	}

	/** Adds the label and the slider, each across the columns, and moves c down past them. */
	public void addToPanel(JPanel panel, GridBagConstraints c, int columns) {
		c.gridwidth = columns;
		panel.add(label, c);
		c.gridy++;
		panel.add(slider, c);
		// gridwidth stays at columns for the caller, and gridy ends two rows below where it
		// started.
		c.gridy++;
	}
}
