/*
 * Checks two raster filters on small in-memory images. AutoEnhance must stretch gray levels to the
 * full 0 to 255 range, and Bevel must shade an opaque disk while leaving transparent pixels alone.
 * The last test checks that a Bevel creates its editor once, that slider changes write back
 * through the filter's setters, and that the editor can be handed to another Bevel.
 */
package com.t4l.raster.filters;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.t4l.raster.filters.editors.BevelEditor;
import com.t4l.raster.filters.editors.ImageFilterEditor;

public class FiltersTest {
	@Test
	public void autoEnhanceStretchesTheBrightnessRange() throws Exception {
		BufferedImage bi = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
		int[] grays = { 51, 100, 150, 204 };
		// Gray levels 51 to 204 leave room at both ends, so the stretch must move the darkest to 0
		// and the brightest to 255 while keeping the middle two in order.
		for (int x = 0; x < 4; x++) bi.setRGB(x, 0, new Color(grays[x], grays[x], grays[x]).getRGB());
		AutoEnhance f = new AutoEnhance();
		f.filter(bi);
		assertEquals(0, bi.getRGB(0, 0) & 0xff);
		assertEquals(255, bi.getRGB(3, 0) & 0xff);
		int mid = bi.getRGB(1, 0) & 0xff;
		assertTrue(mid > 0 && mid < (bi.getRGB(2, 0) & 0xff));
	}

	@Test
	public void aBevelShadesTheOpaqueShapeFromItsLight() throws Exception {
		BufferedImage bi = new BufferedImage(80, 80, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.gray);
		g.fillOval(10, 10, 60, 60);
		g.dispose();
		Bevel bevel = new Bevel(.2f, .5f, 2, .5f);
		bevel.filter(bi);
		assertEquals(0, bi.getRGB(2, 2) >>> 24);
		assertEquals(255, bi.getRGB(40, 40) >>> 24);
		// the light comes from angle 2 - 1.5 pi: the rims facing it and facing away differ
		int a = new Color(bi.getRGB(14, 40)).getRed(), b = new Color(bi.getRGB(66, 40)).getRed();
		// Pixels 14 and 66 of row 40 lie 4 pixels inside the left and right rims of the disk
		// centered at 40, so they face opposite ways.
		assertTrue(a + " " + b, Math.abs(a - b) > 20);
		assertTrue(bevel.previewFilter(null, new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB), null, 2));
	}

	@Test
	public void theBevelEditorWritesThroughTheSetters() throws Exception {
		Bevel bevel = new Bevel();
		ImageFilterEditor editor = bevel.getEditor();
		assertSame(editor, bevel.getEditor());
		BevelEditor e = (BevelEditor) editor;
		// the controls: amount, height, angle and quality sliders, each after its label
		com.t4l.swing.FloatSlider amount = (com.t4l.swing.FloatSlider) e.getComponent(1), height = (com.t4l.swing.FloatSlider) e.getComponent(3),
				angle = (com.t4l.swing.FloatSlider) e.getComponent(5);
		height.setFloatValue(.8f);
		assertEquals(.8f, bevel.getHeight(), 1e-3);
		Bevel other = new Bevel(.1f, .1f, 1, .2f);
		// After setEditor the same sliders show and write the other Bevel's values, while the
		// first Bevel keeps its default angle of 2.
		other.setEditor(editor);
		assertEquals(.1f, amount.getFloatValue(), 1e-3);
		angle.setFloatValue(3);
		assertEquals(3, other.getAngle(), 1e-2);
		assertEquals(2, bevel.getAngle(), .01);
	}
}
