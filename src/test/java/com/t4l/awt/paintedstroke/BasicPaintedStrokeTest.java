/*
 * Checks that BasicPaintedStroke paints its stroke only when told to and reports bounds widened by
 * half the stroke width. It also checks that the stroke goes through its XML form and back.
 */
package com.t4l.awt.paintedstroke;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import org.junit.Test;

import com.t4l.io.NullResourceManager;

public class BasicPaintedStrokeTest {
	@Test
	public void aStrokeIsPaintedBelowOnlyAndSavedAndRestored() {
		BasicPaintedStroke s = new BasicPaintedStroke(new BasicStroke(4), Color.red);
		Rectangle2D square = new Rectangle2D.Double(10, 10, 20, 20);
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		// With false, the pixel on the square's left edge stays empty; with true it turns opaque
		// red.
		s.paintStoke(image.createGraphics(), square, false);
		assertEquals(0, image.getRGB(10, 20));
		s.paintStoke(image.createGraphics(), square, true);
		assertEquals(0xffff0000, image.getRGB(10, 20));
		// A 4-wide stroke reaches 2 past each side, so the square at 10 with size 20 grows to 8
		// with size 24.
		assertEquals(new Rectangle2D.Double(8, 8, 24, 24), s.getBounds(square));
		assertNull(new BasicPaintedStroke(null).getBounds(square));

		String xml = s.toXML(new NullResourceManager());
		assertEquals("<basicpaintedstroke>stroke 4.0 2 0 10.0 0.0 painttype=color 255 0 0 255</basicpaintedstroke>", xml);
		// The constructor is given only the text between the tags.
		BasicPaintedStroke back = new BasicPaintedStroke(xml.substring(xml.indexOf('>') + 1, xml.lastIndexOf('<')), new Hashtable());
		assertEquals(new BasicStroke(4), back.getStroke());
		assertEquals(Color.red, back.getStrokePaint());
		assertNull(new BasicPaintedStroke(null).toXML(null));
	}
}
