/*
 * Paints one frame of a change from one picture to the next, as chosen by a kind number and an
 * option string. The option is matched by its ending, so full keys such as
 * "bricTransitions.options.in" work. An empty option gives each kind its first behaviour. Both
 * pictures are placed using the width and height of the from picture.
 */
package com.t4l.transition;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

/**
 * The built-in transitions, and how each paints: a cross-fade, a cross-fade that also slides the
 * new picture in, a circle that opens or closes, a push, and a split.
 */
public class BricTransitionRenderer {
	static final int KIND_BLEND = 0, KIND_MOTION_BLEND = 1, KIND_CIRCLE = 2, KIND_PUSH = 3, KIND_SPLIT = 4;

	public static Transition BLEND = new Transition("blend", KIND_BLEND, new String[0]);
	public static Transition MOTION_BLEND = new Transition("motionBlend", KIND_MOTION_BLEND, new String[] { "out", "in" });
	public static Transition CIRCLE = new Transition("circle", KIND_CIRCLE, new String[] { "out", "in" });
	public static Transition PUSH = new Transition("push", KIND_PUSH, new String[] { "left", "right", "up", "down" });
	public static Transition SPLIT = new Transition("split", KIND_SPLIT, new String[] { "horizontalIn", "horizontalOut", "verticalIn", "verticalOut" });

	static void paint(int kind, Graphics2D g, BufferedImage from, BufferedImage to, float f, String option) {
		int w = from.getWidth(), h = from.getHeight();
		// Clamping keeps out-of-range fractions from overshooting. A fraction of 0 shows only the
		// old picture, and 1 shows only the new one.
		f = Math.max(0, Math.min(1, f));
		if (kind == KIND_BLEND || kind == KIND_MOTION_BLEND) {
			g.drawImage(from, 0, 0, null);
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, f));
			if (kind == KIND_MOTION_BLEND) {
				// The new picture is scaled about the centre. With "out", s runs from 0 to 1, so
				// it grows. With "in", s runs from 2 to 1, so it shrinks. At f=0.5 that gives 0.5
				// or 1.5.
				double s = option.endsWith("in") ? 2 - f : f; // "out" grows to full size, "in" shrinks to it
				g2.translate(w / 2.0, h / 2.0);
				g2.scale(s, s);
				g2.translate(-w / 2.0, -h / 2.0);
			}
			g2.drawImage(to, 0, 0, null);
			g2.dispose();
		} else if (kind == KIND_CIRCLE) {
			boolean out = !option.endsWith("in");
			// At full size the radius is half the diagonal, so the circle reaches the corners. For
			// example, a 300 by 400 picture has a diagonal of 500 and a largest radius of 250.
			// With "out" the circle grows and shows the new picture; otherwise it shrinks and
			// shows the old one.
			double r = Math.sqrt(w * w + h * h) / 2 * (out ? f : 1 - f);
			Shape circle = new Ellipse2D.Double(w / 2.0 - r, h / 2.0 - r, 2 * r, 2 * r);
			g.drawImage(out ? from : to, 0, 0, null);
			Graphics2D g2 = (Graphics2D) g.create();
			g2.clip(circle);
			g2.drawImage(out ? to : from, 0, 0, null);
			g2.dispose();
		} else if (kind == KIND_PUSH) {
			int dx = option.endsWith("left") ? -1 : option.endsWith("right") ? 1 : 0, dy = option.endsWith("up") ? -1 : option.endsWith("down") ? 1 : 0;
			// For example, with "left", w=200 and f=0.25, the old picture moves to x=-50 and the
			// new one follows one width behind at x=150. With no direction, both pictures are
			// drawn at 0.
			int ox = Math.round(dx * w * f), oy = Math.round(dy * h * f);
			g.drawImage(from, ox, oy, null);
			g.drawImage(to, ox - dx * w, oy - dy * h, null);
		} else {
			boolean horizontal = option.indexOf("vertical") == -1, in = !option.endsWith("Out");
			// the new picture shows between two halves of the old that move apart ("In"), or
			// closes over the old from both sides ("Out")
			g.drawImage(in ? to : from, 0, 0, null);
			BufferedImage moving = in ? from : to;
			float open = in ? f : 1 - f;
			// For example, with horizontal "In", h=100 and f=0.3: half=50 and shift=15. The top
			// band from 0 to 35 shows the old picture's upper half raised by 15, and the band from
			// 65 down shows its lower half lowered by 15.
			int half = horizontal ? h / 2 : w / 2, shift = Math.round(half * open);
			Graphics2D a = (Graphics2D) g.create(), b = (Graphics2D) g.create();
			if (horizontal) {
				a.clipRect(0, 0, w, half - shift);
				a.drawImage(moving, 0, -shift, null);
				b.clipRect(0, half + shift, w, h);
				b.drawImage(moving, 0, shift, null);
			} else {
				a.clipRect(0, 0, half - shift, h);
				a.drawImage(moving, -shift, 0, null);
				b.clipRect(half + shift, 0, w, h);
				b.drawImage(moving, shift, 0, null);
			}
			a.dispose();
			b.dispose();
		}
	}
}
