/*
 * Renders the paintable to ARGB, scans for any pixel less than half opaque, builds the palette,
 * then hands the image and palette to Gif as one frame and encodes it to dest. The stream is
 * closed even when encoding fails.
 */
package com.t4l.image;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import com.t4l.awt.ColorReducer;
import com.t4l.awt.Paintable;
import com.t4l.gif.Gif;
import com.t4l.swing.FeedbackMonitor;

/**
 * Writes a GIF in the palette the settings ask for: "grays" (a ramp of "colors" grays),
 * "basic" (the 216 web colours) or, by default, an optimized palette of "colors" colours, with
 * error diffusion when "diffusion" is true. Pixels less than half opaque become transparent.
 */
public class GifImageToolkit extends ImageToolkit {
    public static GifImageToolkit instance = new GifImageToolkit();

    /**
     * Only Boolean.TRUE counts, so a missing key or the string "true" reads as false.
     */
    private static boolean is(Map settings, String key) {
        return Boolean.TRUE.equals(settings.get(key));
    }

    public void writeImage(Paintable p, File dest, String suffix, Map settings, FeedbackMonitor monitor) throws IOException {
        BufferedImage image = render(p, BufferedImage.TYPE_INT_ARGB, null);
        boolean transparent = false;
        for (int y = 0; y < image.getHeight() && !transparent; y++) {
            // Stops at the first pixel whose alpha is below 128.
            for (int x = 0; x < image.getWidth() && !transparent; x++) transparent = (image.getRGB(x, y) >>> 24) < 128;
        }
        int colors = settings.get("colors") == null ? 256 : ((Number) settings.get("colors")).intValue();
        IndexColorModel palette;
        if (is(settings, "grays") || is(settings, "basic")) {
            // When the image is transparent, one slot is kept free: with 256 colours asked, n is
            // 255 and index 255 becomes transparent. The basic palette is always 216.
            int n = is(settings, "basic") ? 216 : Math.min(colors, transparent ? 255 : 256);
            byte[] r = new byte[n + 1], g = new byte[n + 1], b = new byte[n + 1];
            for (int i = 0; i < n; i++) {
                if (is(settings, "basic")) {
                    // Index i splits into base-6 digits, each times 51. For i = 215 the digits are
                    // 5,5,5, which gives 255,255,255 (white).
                    r[i] = (byte) (i / 36 * 51);
                    g[i] = (byte) (i / 6 % 6 * 51);
                    b[i] = (byte) (i % 6 * 51);
                } else {
                    // An even ramp. For n = 3 it gives 0, 127, 255. n == 1 avoids dividing by
                    // zero.
                    r[i] = g[i] = b[i] = (byte) (n == 1 ? 0 : i * 255 / (n - 1));
                }
            }
            // The arrays hold n + 1 entries, so the transparent entry at index n is left at zero.
            // Without transparency only the first n entries are used.
            palette = transparent ? new IndexColorModel(8, n + 1, r, g, b, n) : new IndexColorModel(8, n, r, g, b);
        } else {
            ColorReducer reducer = new ColorReducer();
            reducer.addImage(image);
            reducer.reduceTo(colors);
            palette = reducer.getIndexColorModel(transparent);
        }
        Gif gif = new Gif(palette, 1);
        gif.addFrame(image, is(settings, "diffusion"));
        OutputStream out = new FileOutputStream(dest);
        try {
            gif.encode(out);
        } finally {
            out.close();
        }
    }
}
