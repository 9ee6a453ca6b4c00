/*
 * Shows a bevel filter's four settings as labelled sliders in a four-row grid and writes all four
 * back to the current bevel whenever any slider changes. setImageFilter swaps in a filter and
 * loads its values into the sliders, and an adjusting flag makes the listeners ignore changes
 * raised during that load. Listeners read the bevel field each time, so they edit the filter most
 * recently set.
 */
package com.t4l.raster.filters.editors;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.t4l.raster.filters.Bevel;
import com.t4l.raster.filters.ImageFilter;
import com.t4l.swing.FloatSlider;

/**
 * Sliders for a bevel's amount, height, angle and quality.
 */
public class BevelEditor extends ImageFilterEditor {
	Bevel bevel;
	/**
	 * Angle runs from 0 to 2π and quality from 0.1 to 1; amount and height run from 0 to 1.
	 */
	FloatSlider amount = new FloatSlider(0, 1), height = new FloatSlider(0, 1), angle = new FloatSlider(0, (float) (2 * Math.PI)),
			quality = new FloatSlider(.1f, 1);
	private boolean adjusting;

	public BevelEditor(Bevel bevel) {
		super(new GridLayout(4, 2));
		String[] names = { "Amount", "Height", "Angle", "Quality" };
		final FloatSlider[] sliders = { amount, height, angle, quality };
		for (int i = 0; i < 4; i++) {
			add(new JLabel(names[i]));
			add(sliders[i]);
			sliders[i].addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (adjusting) return;
					// All four values are written on any change, not only the moved slider's.
					BevelEditor.this.bevel.setAmount(amount.getFloatValue());
					BevelEditor.this.bevel.setHeight(height.getFloatValue());
					BevelEditor.this.bevel.setAngle(angle.getFloatValue());
					BevelEditor.this.bevel.setQuality(quality.getFloatValue());
				}
			});
		}
		// Loads the starting values after the listeners are in place; the flag keeps that load
		// from writing back.
		setImageFilter(bevel);
	}

	/** Shows and edits the bevel's values. */
	public void setImageFilter(ImageFilter filter) {
		// Any filter other than a Bevel throws ClassCastException here.
		bevel = (Bevel) filter;
		// Without the flag, any change event raised while the first sliders are set would write
		// the other sliders' old values into the new bevel.
		adjusting = true;
		amount.setFloatValue(bevel.getAmount());
		height.setFloatValue(bevel.getHeight());
		angle.setFloatValue(bevel.getAngle());
		quality.setFloatValue(bevel.getQuality());
		adjusting = false;
	}
}
