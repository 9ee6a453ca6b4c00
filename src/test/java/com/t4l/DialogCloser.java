package com.t4l;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the next dialog that is shown, from another thread, as a user would: it reads the
 * dialog's title and text, optionally ticks its check box, and presses the named button.
 */
public class DialogCloser extends Thread {
	String button;
	boolean tick;
	public String title;
	public String text = "";

	public DialogCloser(String button, boolean tick) {
		this.button = button;
		this.tick = tick;
		setDaemon(true);
		start();
	}

	public void run() {
		for (int i = 0; i < 300; i++) {
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j] instanceof JDialog && windows[j].isShowing()) {
					final JDialog d = (JDialog) windows[j];
					title = d.getTitle();
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								answer(d);
							}
						});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					return;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void answer(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof JTextComponent) text += ((JTextComponent) child).getText();
			if (child instanceof JCheckBox && tick) ((JCheckBox) child).setSelected(true);
			if (child instanceof Container) answer((Container) child);
		}
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof AbstractButton && !(child instanceof JCheckBox)
					&& button.equals(((AbstractButton) child).getText())) ((AbstractButton) child).doClick();
		}
	}

	/** Waits until the dialog was answered; title stays null when none was shown. */
	public DialogCloser finish() throws InterruptedException {
		join(20000);
		return this;
	}
}
