/*
 * Exports a Paintable as SVG with Batik: an SVGGraphics2D backed by a DOM document in the SVG
 * namespace is sized to the paintable, painted into, then streamed to the file as UTF-8.
 */
package com.t4l.image;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;

import com.t4l.awt.Paintable;
import com.t4l.swing.FeedbackMonitor;

/**
 * Writes SVG: the paintable paints into Batik's SVG graphics, which is streamed as UTF-8.
 */
public class SVGImageToolkit extends ImageToolkit {
    public static SVGImageToolkit instance = new SVGImageToolkit();

    public void writeImage(Paintable p, File dest, String suffix, Map settings, FeedbackMonitor monitor) throws IOException {
        org.w3c.dom.Document doc = GenericDOMImplementation.getDOMImplementation().createDocument("http://www.w3.org/2000/svg", "svg", null);
        SVGGraphics2D g = new SVGGraphics2D(doc);
        g.setSVGCanvasSize(new Dimension(p.getWidth(), p.getHeight()));
        p.paint(g, true);
        // The writer is opened only after painting, so a paint failure leaves the destination
        // untouched; the finally closes it even when streaming throws.
        Writer out = new OutputStreamWriter(new FileOutputStream(dest), "UTF-8");
        try {
            g.stream(out, true);
        } finally {
            out.close();
        }
    }
}
