/*
 * Paints a white 20x20 panel with each border into an image and checks the pixels along its edges.
 * It also checks that PaddedLineBorder rejects a line wider than its insets.
 */
package com.t4l.border;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.junit.Test;

public class BordersTest {
	/** Paints a 20x20 panel with the border, on a frame, on the event dispatch thread. */
	static BufferedImage paint(final Border border) throws Exception {
		// TYPE_INT_RGB has no alpha, so getRGB matches opaque Color values.
		final BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JPanel panel = new JPanel();
				panel.setBackground(Color.white);
				panel.setBorder(border);
				JFrame frame = new JFrame();
				frame.getContentPane().add(panel);
				frame.setSize(100, 100);
				frame.setVisible(true);
				// Setting the size after the frame is shown keeps the panel at 20x20, the image's
				// size, whatever the layout gave it.
				panel.setSize(20, 20);
				Graphics g = image.getGraphics();
				panel.paint(g);
				g.dispose();
				frame.dispose();
			}
		});
		return image;
	}

	@Test
	public void paddedBorderPaintsOnlyTheOuterRings() throws Exception {
		// Insets of 4 with a 2-pixel line: columns 0 and 1 are red, and column 2 is already the
		// white background.
		PaddedLineBorder border = new PaddedLineBorder(Color.red, 4, 2);
		assertEquals(4, border.getBorderInsets(new JPanel()).top);
		BufferedImage image = paint(border);
		assertEquals(Color.red.getRGB(), image.getRGB(0, 10));
		assertEquals(Color.red.getRGB(), image.getRGB(1, 10));
		assertEquals(Color.white.getRGB(), image.getRGB(2, 10));
	}

	@Test(expected = IllegalArgumentException.class)
	public void paddedBorderRejectsPartialWiderThanTotal() {
		// A line of 3 inside insets of 2 is rejected by the constructor.
		new PaddedLineBorder(Color.red, 2, 3);
	}

	@Test
	public void partialBorderPaintsOffEdgesInBackground() throws Exception {
		// The pixels checked show the left and bottom edges in blue and the top and right in
		// green.
		BufferedImage image = paint(new PartialLineBorder(Color.green, Color.blue, true, false, false, true));
		assertEquals(Color.blue.getRGB(), image.getRGB(0, 10));
		assertEquals(Color.green.getRGB(), image.getRGB(10, 0));
		assertEquals(Color.green.getRGB(), image.getRGB(19, 10));
		assertEquals(Color.blue.getRGB(), image.getRGB(10, 19));
	}
}
