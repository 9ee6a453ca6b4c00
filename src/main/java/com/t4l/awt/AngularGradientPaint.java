/*
 * Paints each pixel by its angle around the centre. getRaster maps every device pixel back to user
 * space, turns its angle into a fraction from 0 to 1, and blends the two colours channel by
 * channel at that fraction.
 */
package com.t4l.awt;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * A conic sweep of colours around a centre, from the first colour to the second.
 */
public class AngularGradientPaint implements java.awt.Paint {
	private Point2D center = new Point2D.Double();
	private Color c1 = Color.black, c2 = Color.white;

	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, final AffineTransform xform,
			RenderingHints hints) {
		return new PaintContext() {
			public void dispose() {
			}

			public ColorModel getColorModel() {
				return ColorModel.getRGBdefault();
			}

			public Raster getRaster(int x, int y, int w, int h) {
				WritableRaster r = getColorModel().createCompatibleWritableRaster(w, h);
				for (int j = 0; j < h; j++) {
					for (int i = 0; i < w; i++) {
						Point2D p = new Point2D.Double(x + i, y + j);
						try {
							// Brings the device pixel into user space, so the angle is measured
							// around the centre in the same coordinates as the shapes.
							xform.inverseTransform(p, p);
						} catch (NoninvertibleTransformException e) {
						}
						// atan2 gives -PI to PI, mapped to 0 to 1. A point straight right of the
						// centre gives 0.5, which blends the default black and white to 128 grey.
						// Straight left is the seam where 0 and 1 meet.
						double f = (Math.atan2(p.getY() - center.getY(), p.getX() - center.getX()) + Math.PI) / (2 * Math.PI);
						int argb = mix(c1.getAlpha(), c2.getAlpha(), f) << 24 | mix(c1.getRed(), c2.getRed(), f) << 16
								| mix(c1.getGreen(), c2.getGreen(), f) << 8 | mix(c1.getBlue(), c2.getBlue(), f);
						r.setDataElements(i, j, getColorModel().getDataElements(argb, null));
					}
				}
				return r;
			}
		};
	}

	private static int mix(int a, int b, double f) {
		return (int) Math.round(a + (b - a) * f);
	}

	public int getTransparency() {
		return c1.getAlpha() == 255 && c2.getAlpha() == 255 ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
	}
}
