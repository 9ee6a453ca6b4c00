package com.t4l.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A busy indicator: a ring of spokes that turns while the component is running. Each start needs
 * its own stop; stops past the starts are ignored. May be started and stopped from any thread.
 */
public class JIdler extends JComponent {
	int starts = 0;
	int step = 0;
	Timer timer = new Timer(100, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			step = (step + 1) % 12;
			repaint();
		}
	});

	public JIdler() {
		setPreferredSize(new Dimension(16, 16));
	}

	public synchronized void start() {
		starts++;
		timer.start();
	}

	public synchronized void stop() {
		if (starts > 0)
			starts--;
		if (starts == 0) {
			timer.stop();
			repaint();
		}
	}

	public synchronized boolean isRunning() {
		return starts > 0;
	}

	protected void paintComponent(Graphics g0) {
		if (!isRunning())
			return;
		Graphics2D g = (Graphics2D) g0.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int size = Math.min(getWidth(), getHeight());
		g.translate(size / 2.0, getHeight() / 2.0);
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(0, 0, 0, 255 - ((i - step + 12) % 12) * 20));
			g.drawLine(0, size / 5, 0, size / 2 - 1);
			g.rotate(Math.PI / 6);
		}
		g.dispose();
	}
}
