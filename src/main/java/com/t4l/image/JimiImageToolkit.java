/*
 * Renders the Paintable to an RGB image and writes it with javax.imageio, as bmp when the suffix
 * is exactly "bmp" and under the "pict" format name for any other suffix.
 */
package com.t4l.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import com.t4l.awt.Paintable;
import com.t4l.swing.FeedbackMonitor;

/**
 * Writes PICT (pict, pct) through the PICT plug-in of javax.imageio; bmp as bmp.
 */
public class JimiImageToolkit extends ImageToolkit {
    public static JimiImageToolkit instance = new JimiImageToolkit();

    public void writeImage(Paintable p, File dest, String suffix, Map settings, FeedbackMonitor monitor) throws IOException {
        // A false result means no writer is registered for that format name.
        if (!ImageIO.write(render(p, BufferedImage.TYPE_INT_RGB, Color.white), suffix.equals("bmp") ? "bmp" : "pict", dest))
            throw new IOException("No writer for " + suffix);
    }
}
