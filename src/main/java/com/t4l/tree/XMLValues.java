/*
 * Turns each saved node value into a tagged XML text fragment and back again. write picks the tag
 * by testing the value's class in a fixed order. Files and URLs become resources named by the
 * ResourceManager, and any other value falls back to Java serialization in Base64. read takes the
 * tag name and unescaped text and rebuilds the value. Most numeric types are parsed as
 * comma-separated numbers.
 */
package com.t4l.tree;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.t4l.awt.MeasuredDimension2D;
import com.t4l.awt.Polygon2D;
import com.t4l.io.FileResourceWriter;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.xml.XMLTag;

/**
 * The typed value tags of a saved node: string, integer, long, real, double, true/false, color,
 * rectangle, transform, path, polygon, font, dimension and resource (files and URLs), and any
 * other Serializable value as serialized bytes in Base64.
 */
class XMLValues {
    /** Text with the characters the XML parser splits on written as %XX. */
    static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A reserved character becomes % and two lowercase hex digits; for example, '<' (60)
            // becomes "%3c". A space is escaped only at either end of the text, as "%20".
            if ("%<>=\"&\r\n\t".indexOf(c) != -1 || (c == ' ' && (i == 0 || i == s.length() - 1)))
                sb.append('%').append(Character.forDigit(c / 16, 16)).append(Character.forDigit(c % 16, 16));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    static String unescape(String s) {
        if (s == null) return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // Two characters must follow the %, or the % is kept as it is. For example, "%3c"
            // becomes '<'.
            if (s.charAt(i) == '%' && i + 2 < s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    static String join(double[] d) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < d.length; i++) sb.append(i == 0 ? "" : ",").append(d[i]);
        return sb.toString();
    }

    static double[] split(String s) {
        // Commas and spaces both separate numbers, so "1, 2" gives two values, and an empty string
        // gives an empty array.
        StringTokenizer t = new StringTokenizer(s, ", ");
        double[] d = new double[t.countTokens()];
        for (int i = 0; i < d.length; i++) d[i] = Double.parseDouble(t.nextToken());
        return d;
    }

    /** M, L, Q, C with their coordinates, and Z. */
    static String path(Shape s) {
        StringBuffer sb = new StringBuffer();
        double[] c = new double[6];
        for (PathIterator i = s.getPathIterator(null); !i.isDone(); i.next()) {
            int type = i.currentSegment(c);
            // The segment type constants 0 to 4 index "MLQCZ", and each letter is followed by its
            // coordinate count: 2, 2, 4, 6 or 0. For example, a unit-square outline reads "M 0.0
            // 0.0 L 1.0 0.0 L 1.0 1.0 L 0.0 1.0 Z".
            int n = type == PathIterator.SEG_QUADTO ? 4 : type == PathIterator.SEG_CUBICTO ? 6 : type == PathIterator.SEG_CLOSE ? 0 : 2;
            sb.append("MLQCZ".charAt(type));
            for (int k = 0; k < n; k++) sb.append(' ').append(c[k]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Reads the letters and numbers back as floats and appends them to the given path.
     */
    static GeneralPath path(String s, GeneralPath p) {
        StringTokenizer t = new StringTokenizer(s, " ");
        while (t.hasMoreTokens()) {
            char type = t.nextToken().charAt(0);
            int n = type == 'Q' ? 4 : type == 'C' ? 6 : type == 'Z' ? 0 : 2;
            float[] c = new float[6];
            for (int k = 0; k < n; k++) c[k] = Float.parseFloat(t.nextToken());
            if (type == 'M') p.moveTo(c[0], c[1]);
            else if (type == 'L') p.lineTo(c[0], c[1]);
            else if (type == 'Q') p.quadTo(c[0], c[1], c[2], c[3]);
            else if (type == 'C') p.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
            else p.closePath();
        }
        return p;
    }

    static String write(Object v, ResourceManager rm) {
        if (v instanceof String) return "<string>" + escape((String) v) + "</string>";
        if (v instanceof Integer) return "<integer>" + v + "</integer>";
        if (v instanceof Long) return "<long>" + v + "</long>";
        if (v instanceof Float) return "<real>" + v + "</real>";
        if (v instanceof Double) return "<double>" + v + "</double>";
        if (v instanceof Boolean) return ((Boolean) v).booleanValue() ? "<true/>" : "<false/>";
        if (v instanceof Color) {
            Color c = (Color) v;
            return "<color>" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha() + "</color>";
        }
        if (v instanceof Rectangle2D) {
            Rectangle2D r = (Rectangle2D) v;
            return "<rectangle>" + join(new double[] { r.getX(), r.getY(), r.getWidth(), r.getHeight() }) + "</rectangle>";
        }
        if (v instanceof AffineTransform) {
            double[] m = new double[6];
            ((AffineTransform) v).getMatrix(m);
            return "<transform>" + join(m) + "</transform>";
        }
        // Polygon2D is tested before GeneralPath, so a value that is both gets the polygon tag.
        if (v instanceof Polygon2D) return "<polygon>" + path((Shape) v) + "</polygon>";
        if (v instanceof GeneralPath) return "<path>" + path((Shape) v) + "</path>";
        if (v instanceof Font) {
            Font f = (Font) v;
            // The name, the style flags and the fractional size are written in that order. read
            // splits them at the first comma.
            return "<font>" + escape(f.getName()) + "," + f.getStyle() + "," + f.getSize2D() + "</font>";
        }
        if (v instanceof MeasuredDimension2D) {
            MeasuredDimension2D d = (MeasuredDimension2D) v;
            return "<dimension>" + join(new double[] { d.getWidth(), d.getHeight(), d.getUnits() }) + "</dimension>";
        }
        if (v instanceof File || v instanceof URL) {
            final Object source = v;
            // A URL gets a writer that copies its stream in 4096-byte chunks and closes the input
            // even if the copy fails.
            ResourceWriter writer = v instanceof File ? (ResourceWriter) new FileResourceWriter((File) v) : new ResourceWriter() {
                public void outputResource(java.io.OutputStream out) throws java.io.IOException {
                    java.io.InputStream in = ((URL) source).openStream();
                    try {
                        byte[] b = new byte[4096];
                        for (int n; (n = in.read(b)) != -1;) out.write(b, 0, n);
                    } finally {
                        in.close();
                    }
                }

                public boolean isComparable() {
                    return true;
                }
            };
            String path = v instanceof File ? ((File) v).getName() : ((URL) v).getPath();
            // Only the part after the last '/' is offered as the name. The name the
            // ResourceManager returns is what gets written, and read later looks that name up in
            // the resource table.
            return "<resource>" + escape(rm.addUniqueResource(path.substring(path.lastIndexOf('/') + 1), writer)) + "</resource>";
        }
        // A value that matches no tag is serialized. An object that cannot be serialized makes
        // writeObject throw an IOException, which is passed on as a RuntimeException.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(v);
            out.close();
            return "<serialized>" + java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</serialized>";
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Object read(XMLTag tag, Hashtable resources) {
        String type = tag.getName();
        // Every tag's text is unescaped first, so strings, font names and resource names come back
        // with their reserved characters restored.
        String text = unescape(tag.getValue());
        if (type.equals("string")) return text;
        if (type.equals("integer")) return Integer.valueOf(text);
        if (type.equals("long")) return Long.valueOf(text);
        if (type.equals("real")) return Float.valueOf(text);
        if (type.equals("double")) return Double.valueOf(text);
        // A boolean is carried by the tag name alone, as <true/> or <false/>.
        if (type.equals("true") || type.equals("false")) return Boolean.valueOf(type);
        // A resource reads as null when no table is given or the name is not in it.
        if (type.equals("resource")) return resources == null ? null : resources.get(text);
        if (type.equals("path")) return path(text, new GeneralPath());
        if (type.equals("polygon")) {
            Polygon2D.Float p = new Polygon2D.Float();
            p.append(path(text, new GeneralPath()));
            return p;
        }
        if (type.equals("font")) {
            int comma = text.indexOf(',');
            double[] d = split(text.substring(comma + 1));
            // The font is made at size 1 and then derived at the float size, so a fractional size
            // such as 10.5 is kept.
            return new Font(text.substring(0, comma), (int) d[0], 1).deriveFont((float) d[1]);
        }
        if (type.equals("serialized")) {
            try {
                return new ObjectInputStream(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(text))).readObject();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Colour, rectangle, transform and dimension all share this number list. For example,
        // "255,0,0,128" becomes a half-transparent red.
        double[] d = split(text);
        if (type.equals("color")) return new Color((int) d[0], (int) d[1], (int) d[2], (int) d[3]);
        if (type.equals("rectangle")) return new Rectangle2D.Double(d[0], d[1], d[2], d[3]);
        // getMatrix and this constructor use the same order of six entries, so a written transform
        // reads back unchanged.
        if (type.equals("transform")) return new AffineTransform(d);
        if (type.equals("dimension")) return new MeasuredDimension2D(d[0], d[1], (int) d[2]);
        // Any other tag name stops the load with an exception that names it.
        throw new IllegalArgumentException("Unknown value type \"" + type + "\"");
    }
}
