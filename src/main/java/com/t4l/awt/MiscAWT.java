package com.t4l.awt;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.t4l.error.ErrorManager;

/**
 * Miscellaneous AWT utilities.
 */
public class MiscAWT {
	/** Whether the shape is an axis-aligned rectangle. */
	public static boolean isRectangle(Shape s) {
		return new Area(s).isRectangular();
	}

	/** Sets the background of the component and of its children. */
	public static void tintPanel(JComponent c, Color color) {
		c.setBackground(color);
		for (int i = 0; i < c.getComponentCount(); i++) {
			if (c.getComponent(i) instanceof JComponent) tintPanel((JComponent) c.getComponent(i), color);
		}
	}

	/** Moves moving, keeping its distance from anchor, to the nearest angle that is a multiple of step. */
	public static void snapPoint(java.awt.geom.Point2D anchor, java.awt.geom.Point2D moving, double step) {
		double dx = moving.getX() - anchor.getX(), dy = moving.getY() - anchor.getY();
		double angle = Math.round(Math.atan2(dy, dx) / step) * step, d = Math.sqrt(dx * dx + dy * dy);
		moving.setLocation(anchor.getX() + d * Math.cos(angle), anchor.getY() + d * Math.sin(angle));
	}

	/** Gives every component the largest preferred size among them. */
	public static void equalizeButtons(JComponent[] c) {
		int w = 0, h = 0;
		for (int i = 0; i < c.length; i++) {
			w = Math.max(w, c[i].getPreferredSize().width);
			h = Math.max(h, c[i].getPreferredSize().height);
		}
		for (int i = 0; i < c.length; i++) {
			c[i].setPreferredSize(new java.awt.Dimension(w, h));
		}
	}

	/** A copy rounded to whole numbers. */
	public static Rectangle2D round(Rectangle2D r) {
		return new Rectangle2D.Double(Math.round(r.getX()), Math.round(r.getY()), Math.round(r.getWidth()), Math.round(r.getHeight()));
	}

	/** "RRGGBB" in upper case, without '#'. */
	public static String RGBtoHex(Color c) {
		return String.format("%06X", new Object[] { new Integer(c.getRGB() & 0xffffff) });
	}

	/** The bounds of the shape under the transform (null is the identity), in dest when given. */
	public static Rectangle2D getBounds(Shape s, AffineTransform t, Rectangle2D dest) {
		Rectangle2D r = (t == null ? s : t.createTransformedShape(s)).getBounds2D();
		if (dest == null) return r;
		dest.setRect(r);
		return dest;
	}

	/** Whether inner lies inside outer, allowing each edge to stick out by tolerance. */
	public static boolean contains(Rectangle2D outer, Rectangle2D inner, float tolerance) {
		return inner.getMinX() >= outer.getMinX() - tolerance && inner.getMinY() >= outer.getMinY() - tolerance
				&& inner.getMaxX() <= outer.getMaxX() + tolerance && inner.getMaxY() <= outer.getMaxY() + tolerance;
	}

	/**
	 * Runs r on the event dispatch thread: at once when already there, else waiting for it
	 * or not.
	 */
	public static void runInEventDispatchThread(boolean wait, Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else if (wait) {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception e) {
				ErrorManager.println(e);
			}
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/** The plain text of an AttributedString. */
	public static String getString(Object attributedString) {
		AttributedCharacterIterator i = ((AttributedString) attributedString).getIterator();
		StringBuffer sb = new StringBuffer();
		for (char c = i.first(); c != AttributedCharacterIterator.DONE; c = i.next()) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * An image as large as the largest Paintable, filled with the background, with each
	 * Paintable painted at its top left.
	 */
	public static BufferedImage paint(Object[] paintables, Color background, boolean a,
			boolean b, boolean c) {
		int w = 1, h = 1;
		for (int i = 0; i < paintables.length; i++) {
			w = Math.max(w, ((Paintable) paintables[i]).getWidth());
			h = Math.max(h, ((Paintable) paintables[i]).getHeight());
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (background != null) {
			g.setColor(background);
			g.fillRect(0, 0, w, h);
		}
		for (int i = 0; i < paintables.length; i++) {
			Graphics2D g2 = (Graphics2D) g.create();
			((Paintable) paintables[i]).paint(g2, true);
			g2.dispose();
		}
		g.dispose();
		return image;
	}

	/** Writes the image losslessly (PNG, alpha kept). */
	public static void cache(BufferedImage image, OutputStream out) throws IOException {
		if (!ImageIO.write(image, "png", out)) throw new IOException("Could not write " + image);
	}

	/** Writes the image to a new temp file. */
	public static File cache(BufferedImage image) throws IOException {
		File file = com.t4l.io.FileManager.createTempFile();
		cache(image, file);
		return file;
	}

	public static void cache(BufferedImage image, File file) throws IOException {
		if (!ImageIO.write(image, "png", file)) throw new IOException("Could not write " + file);
	}

	/** Reads an image written by cache, into reuse when it has the same size. */
	public static BufferedImage uncache(BufferedImage reuse, File file, String key)
			throws IOException {
		return reuse(reuse, ImageIO.read(file), key);
	}

	public static BufferedImage uncache(BufferedImage reuse, InputStream in, String key)
			throws IOException {
		return reuse(reuse, ImageIO.read(in), key);
	}

	private static BufferedImage reuse(BufferedImage reuse, BufferedImage image, String key)
			throws IOException {
		if (image == null) throw new IOException("No image could be read for " + key);
		if (reuse == null || reuse.getWidth() != image.getWidth()
				|| reuse.getHeight() != image.getHeight()) return image;
		Graphics2D g = reuse.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return reuse;
	}
}
