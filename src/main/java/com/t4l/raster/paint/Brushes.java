/*
 * Builds the named brush tips once, on first request, and hands the same table to every caller
 * after that. Each tip is a shape centred on the origin and about 100 units wide, which
 * AbstractBrush later scales to its image.
 */
package com.t4l.raster.paint;

import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

/**
 * The brush tips, shared by every brush tool, by name.
 */
public class Brushes {
	/**
	 * Must match one of the names put into the table below.
	 */
	public static String DEFAULT_BRUSH = "Round";
	public static float DEFAULT_SOFTNESS = .5f;

	private static Hashtable brushes;

	/** Name to AbstractBrush; each key is its brush's getName(). */
	public static synchronized Hashtable getBrushes() {
		// The method is synchronized, so the lazy build happens only once across threads.
		if (brushes == null) {
			GeneralPath star = new GeneralPath();
			for (int i = 0; i < 10; i++) {
				// Ten points alternate outer radius 50 and inner radius 20, 36 degrees apart,
				// starting straight up (y grows downward): i = 0 gives (0, -50), so the star has
				// five points.
				double r = i % 2 == 0 ? 50 : 20, a = Math.PI * i / 5 - Math.PI / 2;
				if (i == 0) star.moveTo((float) (r * Math.cos(a)), (float) (r * Math.sin(a)));
				else star.lineTo((float) (r * Math.cos(a)), (float) (r * Math.sin(a)));
			}
			star.closePath();
			AbstractBrush[] all = { new AbstractBrush.ShapeBrush("Round", new Ellipse2D.Float(-50, -50, 100, 100)),
					new AbstractBrush.ShapeBrush("Square", new Rectangle2D.Float(-50, -50, 100, 100)),
					new AbstractBrush.ShapeBrush("Flat", new Ellipse2D.Float(-50, -15, 100, 30)),
					new AbstractBrush.ShapeBrush("Star", star) };
			brushes = new Hashtable();
			for (int i = 0; i < all.length; i++) {
				// Keys come from each brush's name, so lookups use the same strings as getName.
				brushes.put(all[i].getName(), all[i]);
			}
		}
		return brushes;
	}
}
