package com.t4l.audio.tts;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.t4l.OSTricks;

/**
 * Speaks the text of the component under the mouse. The speech goes through the platform's
 * speech command (say on Mac, espeak-ng elsewhere) when there is one; what is spoken is also
 * printed.
 */
public class TalkingInterface implements AWTEventListener {
	private static TalkingInterface defaultInterface;

	public static synchronized TalkingInterface getDefaultInterface() {
		if (defaultInterface == null) defaultInterface = new TalkingInterface();
		return defaultInterface;
	}

	private boolean running = false;
	private Component lastComponent;

	public void setRunning(boolean b) {
		running = b;
		lastComponent = null;
	}

	public void eventDispatched(AWTEvent event) {
		if (!running || !(event instanceof MouseEvent)) return;
		MouseEvent e = (MouseEvent) event;
		Component c = e.getComponent();
		if (c instanceof Container)
			c = SwingUtilities.getDeepestComponentAt(c, e.getX(), e.getY());
		if (c == null || c == lastComponent) return;
		lastComponent = c;
		String text = null;
		if (c instanceof AbstractButton) text = ((AbstractButton) c).getText();
		else if (c instanceof JLabel) text = ((JLabel) c).getText();
		else if (c instanceof JTextComponent) text = ((JTextComponent) c).getText();
		if ((text == null || text.length() == 0) && c instanceof JComponent)
			text = ((JComponent) c).getToolTipText();
		if (text != null && text.length() > 0) speak(text);
	}

	private void speak(String text) {
		System.out.println("Speaking: " + text);
		String command = OSTricks.usingMac ? "say" : "espeak-ng";
		try {
			Runtime.getRuntime().exec(new String[] { command, text });
		} catch (Exception e) {
			// no speech command on this machine
		}
	}
}
