package com.t4l.prefs;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class FramePreferenceHandler implements PreferenceHandler {
	/**
	 * Shared by all handlers; the listener is added once per open frame, and foremost is the
	 * window last activated.
	 */
	private static Vector frames = new Vector();
	private static Window foremost = null;

	public boolean isForemost() {
		if (f == foremost)
			return true;
		return false;
	}

	private static WindowListener windowListener = new WindowAdapter() {
		public void windowActivated(WindowEvent e) {
			foremost = e.getWindow();
		}

		// A closed frame is let go, so it and its contents can be collected.
		public void windowClosed(WindowEvent e) {
			frames.remove(e.getWindow());
			if (foremost == e.getWindow())
				foremost = null;
			e.getWindow().removeWindowListener(this);
		}
	};
	private ActionListener l;
	private Frame f;

	public FramePreferenceHandler(
			java.awt.Frame frame, java.awt.event.ActionListener l,
			boolean makeForemostNow) {
		this.f = frame;
		this.l = l;
		if (!frames.contains(frame)) {
			frame.addWindowListener(windowListener);
			frames.add(frame);
		}
		if (makeForemostNow)
			foremost = frame;
	}

	public void preferencesRequested() {
		// Only handlers whose frame is foremost respond, so one request reaches just that frame's
		// listener.
		if (foremost == f)
			l.actionPerformed(new java.awt.event.ActionEvent(l, 0,
					"preferencesSelected"));
	}
}
