package com.t4l.raster.paint;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * A brush tip: an outline, drawn filled with a paint, with its edge feathered by the softness
 * or lit from the top left in 3D.
 */
public abstract class AbstractBrush {
	private String name;
	private boolean threeD;
	private float softness;

	protected AbstractBrush(String name) {
		this.name = name;
	}

	/** Its key in Brushes. */
	public String getName() {
		return name;
	}

	/** The tip shape, at any size. */
	public abstract Shape getOutline();

	public boolean hasSoftness() {
		return true;
	}

	public boolean has3D() {
		return true;
	}

	public boolean get3D() {
		return threeD;
	}

	public void set3D(boolean b) {
		threeD = b;
	}

	/** 0 is a hard edge, 1 feathers it all the way to the middle. */
	public void setSoftness(float f) {
		softness = Math.max(0, Math.min(1, f));
	}

	/** Clears dest, draws the tip filled with the paint at dest's size, and returns dest. */
	public BufferedImage getImage(BufferedImage dest, Paint paint) {
		Graphics2D g = dest.createGraphics();
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, dest.getWidth(), dest.getHeight());
		g.setComposite(AlphaComposite.SrcOver);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle2D b = getOutline().getBounds2D();
		double scale = Math.min(dest.getWidth() / b.getWidth(), dest.getHeight() / b.getHeight());
		int steps = threeD || softness == 0 || !hasSoftness() ? 1 : 8;
		for (int i = 0; i < steps; i++) {
			// feathering: nested, shrinking tips, each adding a little opacity
			double s = scale * (1 - softness * i / steps);
			AffineTransform t = AffineTransform.getTranslateInstance(dest.getWidth() / 2.0, dest.getHeight() / 2.0);
			t.scale(s, s);
			t.translate(-b.getCenterX(), -b.getCenterY());
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, steps == 1 ? 1f : (float) (1 - Math.pow(.02, 1.0 / steps))));
			g.setPaint(paint);
			g.fill(t.createTransformedShape(getOutline()));
		}
		if (threeD && paint instanceof Color) {
			g.setComposite(AlphaComposite.SrcAtop);
			g.setPaint(new GradientPaint(0, 0, new Color(255, 255, 255, 140), dest.getWidth(), dest.getHeight(), new Color(0, 0, 0, 110)));
			g.fillRect(0, 0, dest.getWidth(), dest.getHeight());
		}
		g.dispose();
		return dest;
	}

	/** A tip of a fixed shape. */
	static class ShapeBrush extends AbstractBrush {
		private Shape outline;

		ShapeBrush(String name, Shape outline) {
			super(name);
			this.outline = outline;
		}

		public Shape getOutline() {
			return outline;
		}
	}
}
