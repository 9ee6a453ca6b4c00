package com.t4l.window;

import java.awt.Frame;
import java.awt.Window;

/**
 * Keeps track of the application's windows.
 */
public class WindowManager {
	/** True once the application has begun to quit. */
	public static boolean systemClosing = false;

	/** The active or focused frame, else the last visible one, else null. */
	public static Frame getForemost() {
		Frame[] frames = Frame.getFrames();
		Frame visible = null;
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isActive() || frames[i].isFocused()) return frames[i];
			if (frames[i].isVisible()) visible = frames[i];
		}
		return visible;
	}

	/** Centres the window on the screen. */
	public static void centerWindow(Window w) {
		w.setLocationRelativeTo(null);
	}

	/** Called before a dialog opens. */
	public static void preparingDialog() {
	}
}
