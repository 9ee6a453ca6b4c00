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
	boolean done = false;

	public FeedbackPanel(String note, int min, int max) {
		super(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		label = new JLabel(note);
		bar = new JProgressBar(min, max);
		add(label, BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
	}

	public synchronized void setProgress(int value) {
		bar.setValue(value);
	}

	public synchronized int getProgress() {
		return bar.getValue();
	}

	public void setMaximum(int max) {
		bar.setMaximum(max);
	}

	public int getMaximum() {
		return bar.getMaximum();
	}

	public void setIndeterminate(boolean b) {
		bar.setIndeterminate(b);
	}

	public void setNote(String note) {
		label.setText(note);
	}

	/** This panel has no cancel button. */
	public boolean isCancelled() {
		return false;
	}

	public boolean isDone() {
		return done;
	}

	/** Sets the bar to its end. */
	public void finish() {
		bar.setValue(bar.getMaximum());
		done = true;
	}
}
