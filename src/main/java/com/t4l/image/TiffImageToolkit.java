/*
 * Exports a Paintable as TIFF by rendering it to an ARGB image and writing it with javax.imageio
 * under the "tiff" format name.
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
 * Writes TIFF through javax.imageio.
 */
public class TiffImageToolkit extends ImageToolkit {
    public static TiffImageToolkit instance = new TiffImageToolkit();

    public void writeImage(Paintable p, File dest, String suffix, Map settings, FeedbackMonitor monitor) throws IOException {
        // False from ImageIO.write means no TIFF writer is registered, reported as an IOException.
        if (!ImageIO.write(render(p, BufferedImage.TYPE_INT_ARGB, null), "tiff", dest))
            throw new IOException("No writer for " + suffix);
    }
}
