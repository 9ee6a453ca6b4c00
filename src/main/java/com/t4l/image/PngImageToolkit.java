/*
 * Writes Paintable exports as PNG, rendering to an ARGB image so alpha is kept, and saves ready
 * images to temporary PNG files.
 */
package com.t4l.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import com.t4l.awt.Paintable;
import com.t4l.swing.FeedbackMonitor;

/**
 * Writes PNG with its transparency.
 */
public class PngImageToolkit extends ImageToolkit {
    public static PngImageToolkit instance = new PngImageToolkit();

    public void writeImage(Paintable p, File dest, String suffix, Map settings, FeedbackMonitor monitor) throws IOException {
        // ImageIO.write returns false when no PNG writer is found; that becomes an IOException
        // naming the requested suffix.
        if (!ImageIO.write(render(p, BufferedImage.TYPE_INT_ARGB, null), "png", dest))
            throw new IOException("No writer for " + suffix);
    }

    /** Writes the image to a new temporary PNG file and returns it. */
    public static File exportPNG(BufferedImage image) throws IOException {
        // The file is not marked for deletion, so the caller owns it.
        File file = File.createTempFile("image", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
