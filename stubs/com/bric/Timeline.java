package com.bric;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stand-in for the Timeline control of com.bric, which no package registry serves: a horizontal
 * track from 0 to totalTicks with minor and major tick marks and a knob the user drags. Listeners
 * hear of every change of the index, at once and on the thread that made it.
 */
public class Timeline extends JComponent {
	int index, totalTicks, minorTicks, majorTicks;
	boolean adjusting;
	JLabel indicator;
	Vector listeners = new Vector();

	/** index: the first position; minor and major: the tick spacings. */
	public Timeline(int index, int totalTicks, int minor, int major, int labelSpacing) {
		this.index = index;
		this.totalTicks = totalTicks;
		minorTicks = minor;
		majorTicks = major;
		setPreferredSize(new Dimension(200, 24));
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				adjusting = true;
				mouseDragged(e);
			}

			public void mouseDragged(MouseEvent e) {
				setIndex(Math.round((float) (e.getX() - 5) * Timeline.this.totalTicks / Math.max(1, getWidth() - 10)));
			}

			public void mouseReleased(MouseEvent e) {
				adjusting = false;
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void setTimeIndicator(JLabel label) {
		indicator = label;
		updateIndicator();
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public int getIndex() {
		return index;
	}

	public int getTotalTicks() {
		return totalTicks;
	}

	/** A time line that cannot be selected has only its knob; this one never shows a selection. */
	public void setSelectable(boolean b) {
	}

	/** True while the user drags the knob. */
	public boolean isValueAdjusting() {
		return adjusting;
	}

	public void setIndex(int i) {
		i = Math.max(0, Math.min(totalTicks, i));
		if (i == index)
			return;
		index = i;
		updateIndicator();
		repaint();
		ChangeEvent e = new ChangeEvent(this);
		for (int k = 0; k < listeners.size(); k++)
			((ChangeListener) listeners.get(k)).stateChanged(e);
	}

	/** The preferred size: a layout that lacks room does not shrink the track away. */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	void updateIndicator() {
		if (indicator != null)
			indicator.setText(index + " / " + totalTicks);
	}

	protected void paintComponent(Graphics g) {
		int w = getWidth() - 10, y = getHeight() / 2;
		g.setColor(Color.gray);
		g.drawLine(5, y, 5 + w, y);
		for (int t = 0; t <= totalTicks; t += minorTicks) {
			int x = 5 + t * w / totalTicks, h = t % majorTicks == 0 ? 6 : 3;
			g.drawLine(x, y + 2, x, y + 2 + h);
		}
		g.setColor(Color.darkGray);
		g.fillRect(5 + index * w / totalTicks - 3, y - 6, 7, 8);
	}
}
