package com.t4l;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Finds and works the dialogs that a test opens.
 */
public class Dialogs {
	/** The showing dialog with the title, waited for up to 10 s. */
	public static Dialog showing(String title) throws Exception {
		for (int n = 0; n < 100; n++) {
			Window[] w = Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i].isShowing() && w[i] instanceof Dialog && title.equals(((Dialog) w[i]).getTitle()))
					return (Dialog) w[i];
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** The first component of the type in c, with the text when one is given, or null. */
	public static Component find(Container c, Class type, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component k = c.getComponent(i);
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return k;
			if (k instanceof Container && find((Container) k, type, text) != null)
				return find((Container) k, type, text);
		}
		return null;
	}

	public static AbstractButton button(Container c, String text) {
		return (AbstractButton) find(c, AbstractButton.class, text);
	}

	/** Clicks the button later on the event thread, so a modal dialog it opens does not hold the test. */
	public static void click(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** The showing file chooser, or null. */
	public static JFileChooser chooser() {
		Window[] w = Window.getWindows();
		for (int i = 0; i < w.length; i++) {
			if (w[i].isShowing() && find(w[i], JFileChooser.class, null) != null)
				return (JFileChooser) find(w[i], JFileChooser.class, null);
		}
		return null;
	}

	/** Waits for a file chooser to show, then chooses the file in it. */
	public static void choose(final File file) throws Exception {
		JFileChooser chooser = null;
		while (chooser == null) {
			Thread.sleep(100);
			chooser = chooser();
		}
		final JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.setSelectedFile(file);
				c.approveSelection();
			}
		});
	}
}
