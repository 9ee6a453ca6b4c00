package com.t4l.swing;

import javax.swing.JSlider;

/**
 * A slider over whole numbers.
 */
public class BetterSlider extends JSlider {
	public BetterSlider(int min, int max) {
		super(min, max);
	}
}
