package com.t4l.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import com.t4l.util.Strings;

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

	boolean cancelled = false;
	JDialog dialog;

	/** True once the Cancel button of its dialog was pressed. */
	public boolean isCancelled() {
		return cancelled;
	}

	/** Shows the panel with a Cancel button in a dialog over owner. */
	public JDialog createDialog(Frame owner, String title, int width) {
		dialog = new JDialog(owner, title, false);
		JButton cancel = new JButton(Strings.getDefaultStrings().get("cancelButton"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancel);
		dialog.getContentPane().add(this);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setSize(width, dialog.getHeight());
		dialog.setLocationRelativeTo(owner);
		// the owner may wait in a modal dialog: the Cancel button stays usable
		dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		dialog.setVisible(true);
		return dialog;
	}

	public boolean isDone() {
		return done;
	}

	public void cancel() {
		cancelled = true;
		done = true;
	}

	/** Sets the bar to its end and closes the dialog. */
	public void finish() {
		bar.setValue(bar.getMaximum());
		done = true;
		if (dialog != null) dialog.dispose();
	}
}
