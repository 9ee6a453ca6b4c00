package com.t4l.debug;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Debug mode and its output masks. Debug mode is on when the system property t4l.debug is set
 * at start; its value, a number, holds the masks that are on.
 */
public class Debugger {
	public static final int IMAGE_OUTPUT_MASK = 1;
	public static final int SHUTDOWN_CHECKOUT_IMAGE_MASK = 2;
	public static final int LOCALIZATION_MASK = 4;
	public static final int CLIPBOARD_MASK = 8;
	/** Pages are turned into pictures before they are printed. */
	public static final int RASTERIZE_PRINTING_MASK = 16;

	private static final boolean debugging = System.getProperty("t4l.debug") != null;
	private static int mask = 0;
	static {
		try {
			mask = Integer.parseInt(System.getProperty("t4l.debug"));
		} catch (NumberFormatException e) {
		}
	}

	public static boolean isDebugging() {
		return debugging;
	}

	public static boolean getMask(int m) {
		return (mask & m) != 0;
	}

	/** A window showing the image. */
	public static void showImage(java.awt.image.BufferedImage image, String title) {
		javax.swing.JFrame frame = new javax.swing.JFrame(title);
		frame.getContentPane().add(new javax.swing.JLabel(new javax.swing.ImageIcon(image)));
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * The listener is told of the debug state: at once when debugging is on. The state is set
	 * at start and does not change later.
	 */
	public static void addStaticChangeListener(ChangeListener l) {
		if (debugging) l.stateChanged(new ChangeEvent(Debugger.class));
	}
}
