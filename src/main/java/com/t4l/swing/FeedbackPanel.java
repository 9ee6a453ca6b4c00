package com.t4l.swing;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A note over a progress bar.
 */
public class FeedbackPanel extends JPanel implements FeedbackMonitor {
	JLabel label;
	JProgressBar bar;

	public FeedbackPanel(String note, int min, int max) {
		super(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		label = new JLabel(note);
		bar = new JProgressBar(min, max);
		add(label, BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
	}

	public void setProgress(int value) {
		bar.setValue(value);
	}

	/** Sets the bar to its end. */
	public void finish() {
		bar.setValue(bar.getMaximum());
	}
}
