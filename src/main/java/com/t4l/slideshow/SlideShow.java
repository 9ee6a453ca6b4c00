package com.t4l.slideshow;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import com.t4l.transition.Transition;
import com.t4l.transition.TransitionOption;

/**
 * The show's transitions in the user interface.
 */
public class SlideShow {
	/** Fills the box with the transition's options; a null transition leaves it empty. */
	public static void updateTransitionOptions(Transition t, JComboBox box) {
		box.removeAllItems();
		TransitionOption[] options = t == null ? new TransitionOption[0] : t.getOptions();
		for (int i = 0; i < options.length; i++) box.addItem(options[i]);
	}

	/**
	 * Plays the transition and option selected in the boxes between two sample pictures, over
	 * and over: each repaint shows the moment the clock has reached.
	 */
	public static class TransitionPreviewPanel extends JPanel {
		private JComboBox names, options;

		public TransitionPreviewPanel(JComboBox names, JComboBox options) {
			this.names = names;
			this.options = options;
		}

		private static BufferedImage sample(int w, int h, Color c, String text) {
			BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.white);
			g.setFont(new Font("Dialog", Font.BOLD, Math.max(8, h / 2)));
			g.drawString(text, w / 3, h * 2 / 3);
			g.dispose();
			return image;
		}

		/** 0 to 1 in the first 1.5 s of every 2 s. */
		static float fraction(long millis) {
			return Math.min(1, (millis % 2000) / 1500f);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Transition t = (Transition) names.getSelectedItem();
			BufferedImage a = sample(getWidth(), getHeight(), new Color(60, 90, 160), "A"), b = sample(getWidth(), getHeight(), new Color(220, 130, 40), "B");
			if (t == null) g.drawImage(a, 0, 0, null);
			else t.paint((Graphics2D) g, a, b, fraction(System.currentTimeMillis()), (TransitionOption) options.getSelectedItem());
		}
	}
}
