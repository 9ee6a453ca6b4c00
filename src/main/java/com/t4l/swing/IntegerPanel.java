package com.t4l.swing;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A whole number kept between a minimum and a maximum.
 */
public class IntegerPanel extends JPanel {
	private JSpinner spinner;

	public IntegerPanel(int min, int max, int value, int step) {
		super(new BorderLayout());
		spinner = new JSpinner(new SpinnerNumberModel(value, min, max, step));
		add(spinner);
	}

	public int getInt() {
		return ((Number) spinner.getValue()).intValue();
	}

	/** A value outside the range is brought to its nearest end. */
	public void setInt(int i) {
		SpinnerNumberModel m = (SpinnerNumberModel) spinner.getModel();
		spinner.setValue(new Integer(Math.max(((Number) m.getMinimum()).intValue(), Math.min(((Number) m.getMaximum()).intValue(), i))));
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		spinner.setEnabled(b);
	}

	public void setToolTipText(String text) {
		spinner.setToolTipText(text);
	}
}
