/*
 * Checks SVG export of a visual canvas: a canvas with a given background paint and one white box
 * is written to a string, and the output is searched for gradient markup. For an angular paint the
 * write must instead fail with an IOException, print a message on standard error and leave the
 * writer empty.
 */
package com.t4l.image.svg;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

import com.t4l.awt.AngularGradientPaint;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualBox;
import com.t4l.visual.VisualCanvas;

public class VisualCanvasToSvgTest {
	/**
	 * Builds a 100 by 100 canvas filled with the given paint and holding one white 80 by 80 box
	 * inset 10 units on each side, so the tests differ only in the canvas fill.
	 */
	static VisualCanvas canvas(Paint fill) {
		VisualCanvas c = new VisualCanvas();
		c.setValue("width", new Integer(100));
		c.setValue("height", new Integer(100));
		c.setFill(fill);
		VisualBox box = new VisualBox(new Rectangle2D.Double(10, 10, 80, 80));
		box.setFill(Color.white);
		c.addAll(0, Arrays.asList(new DocumentNode[] { box }));
		return c;
	}

	@Test
	public void gradientFillsAreWrittenAsSvgGradientsAndTheDocumentKeepsItsOwn() throws Exception {
		Paint gradient = new LinearGradientPaint(new Point2D.Double(10, 10), new Point2D.Double(90, 10),
				new float[] { 0, 0.25f, 1 }, new Color[] { Color.red, Color.green, Color.blue });
		VisualCanvas c = canvas(gradient);
		StringWriter out = new StringWriter();
		new VisualCanvasToSvg(c).write(out);
		String svg = out.toString();
		assertTrue(svg, svg.contains("<linearGradient"));
		assertTrue(svg, svg.contains("spreadMethod=\"pad\""));
		// The stops at 0, 0.25 and 1 must appear as percentages in that order; p0 > 0 also fails
		// when a stop is absent, since indexOf then gives -1.
		int p0 = svg.indexOf("offset=\"0%\""), p25 = svg.indexOf("offset=\"25%\""), p100 = svg.indexOf("offset=\"100%\"");
		assertTrue(svg, p0 > 0 && p0 < p25 && p25 < p100);
		// Color.green is pure 0,255,0, which the export is expected to write by its SVG name lime.
		assertTrue(svg, svg.contains("stop-color=\"lime\""));
		// Writing must not replace the canvas's own fill object.
		assertSame(gradient, c.getFill());
	}

	@Test
	public void anAngularFillIsRefused() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Standard error is captured to check the export's message; the finally block restores it
		// even when fail() throws its AssertionError.
		System.setErr(new PrintStream(bytes, true));
		StringWriter out = new StringWriter();
		try {
			new VisualCanvasToSvg(canvas(new AngularGradientPaint())).write(out);
			fail();
		} catch (java.io.IOException e) {
		} finally {
			System.setErr(err);
		}
		assertTrue(bytes.toString().contains("Error exporting SVG"));
		// Nothing partial may reach the writer when the export fails.
		assertEquals("", out.toString());
	}
}
