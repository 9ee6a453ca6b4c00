package com.t4l;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Finds and works the dialogs that a test opens.
 */
public class Dialogs {
	/** The showing dialog with the title (any title when null), waited for up to 10 s. */
	public static Dialog showing(String title) throws Exception {
		for (int n = 0; n < 100; n++) {
			Window[] w = Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i].isShowing() && w[i] instanceof Dialog && (title == null || title.equals(((Dialog) w[i]).getTitle())))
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

	/** Waits up to 10 s for a file chooser to show, then chooses the file in it. */
	public static void choose(final File file) throws Exception {
		JFileChooser chooser = null;
		for (int n = 0; n < 100 && chooser == null; n++) {
			Thread.sleep(100);
			chooser = chooser();
		}
		if (chooser == null)
			throw new AssertionError("no file chooser");
		final JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				c.setSelectedFile(file);
				c.approveSelection();
			}
		});
	}

	/**
	 * Answers the next dialog that shows, from another thread, as a user would: reads its title
	 * and text, ticks its check box when asked, and presses the named button.
	 */
	public static class Answer extends Thread {
		String button;
		boolean tick;
		public String title;
		public String text = "";

		public Answer(String button, boolean tick) {
			this.button = button;
			this.tick = tick;
			setDaemon(true);
			start();
		}

		public void run() {
			final Dialog d;
			try {
				d = showing(null);
			} catch (Throwable e) { // interrupted, or none showed
				return;
			}
			title = d.getTitle();
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						read(d);
						button(d, button).doClick();
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		void read(Container c) {
			for (int i = 0; i < c.getComponentCount(); i++) {
				Component child = c.getComponent(i);
				if (child instanceof JTextComponent) text += ((JTextComponent) child).getText();
				if (child instanceof JCheckBox && tick) ((JCheckBox) child).setSelected(true);
				if (child instanceof Container) read((Container) child);
			}
		}

		/** Waits until the dialog was answered; title stays null when none was shown. */
		public Answer finish() throws InterruptedException {
			join(20000);
			return this;
		}
	}

	/** Types the path into the showing file dialog and presses Enter, as a user does. */
	public static void type(String path) throws Exception {
		FileDialog dialog = null;
		for (int n = 0; n < 100 && (dialog == null || !dialog.isFocused()); n++) {
			Thread.sleep(100);
			Window[] w = Window.getWindows();
			for (int i = 0; i < w.length; i++)
				if (w[i] instanceof FileDialog && w[i].isShowing()) dialog = (FileDialog) w[i];
		}
		Robot robot = new Robot();
		robot.setAutoDelay(20);
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			boolean shift = Character.isUpperCase(c) || c == '_';
			int key = c == '/' ? KeyEvent.VK_SLASH : c == '.' ? KeyEvent.VK_PERIOD : c == '-' || c == '_' ? KeyEvent.VK_MINUS
					: KeyEvent.getExtendedKeyCodeForChar(Character.toLowerCase(c));
			if (shift) robot.keyPress(KeyEvent.VK_SHIFT);
			robot.keyPress(key);
			robot.keyRelease(key);
			if (shift) robot.keyRelease(KeyEvent.VK_SHIFT);
		}
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
	}
}
