package com.t4l.xml;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import com.t4l.error.ErrorManager;
import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;

/**
 * XML utilities.
 */
public class XMLUtils {
	/**
	 * A stroke or paint as "&lt;type&gt;data&lt;/type&gt;": stroke (a BasicStroke: width, cap,
	 * join, miter limit, dash phase and dashes), color (red, green, blue, alpha), gradient (two
	 * points with their colours, and cyclic) or texture (a PNG resource and its anchor). Anything
	 * else gives "&lt;unknown&gt;".
	 */
	public static String encode(Object o, ResourceManager rm) {
		if (o instanceof BasicStroke) {
			BasicStroke s = (BasicStroke) o;
			String data = s.getLineWidth() + " " + s.getEndCap() + " " + s.getLineJoin() + " " + s.getMiterLimit() + " " + s.getDashPhase();
			float[] dash = s.getDashArray();
			for (int i = 0; dash != null && i < dash.length; i++) data += " " + dash[i];
			return "<stroke>" + data + "</stroke>";
		}
		if (o instanceof Color) return "<color>" + color((Color) o) + "</color>";
		if (o instanceof GradientPaint) {
			GradientPaint p = (GradientPaint) o;
			return "<gradient>" + p.getPoint1().getX() + " " + p.getPoint1().getY() + " " + color(p.getColor1()) + " " + p.getPoint2().getX()
					+ " " + p.getPoint2().getY() + " " + color(p.getColor2()) + " " + p.isCyclic() + "</gradient>";
		}
		if (o instanceof TexturePaint) {
			final TexturePaint p = (TexturePaint) o;
			String name = rm.addUniqueResource("texture.png", new ResourceWriter() {
				public void outputResource(OutputStream out) throws IOException {
					ImageIO.write(p.getImage(), "png", out);
				}

				public boolean isComparable() {
					return true;
				}
			});
			Rectangle2D a = p.getAnchorRect();
			return "<texture>" + name + " " + a.getX() + " " + a.getY() + " " + a.getWidth() + " " + a.getHeight() + "</texture>";
		}
		return "<unknown>" + o + "</unknown>";
	}

	/** The numbers separated by spaces. */
	public static String encodeNumberArray(double[] d, boolean b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < d.length; i++) sb.append(i == 0 ? "" : " ").append(d[i]);
		return sb.toString();
	}

	/** The numbers of encodeNumberArray, as a float[]. */
	public static Object decodeNumberArray(String s) {
		StringTokenizer t = new StringTokenizer(s, " ");
		float[] f = new float[t.countTokens()];
		for (int i = 0; i < f.length; i++) f[i] = Float.parseFloat(t.nextToken());
		return f;
	}

	private static String color(Color c) {
		return c.getRed() + " " + c.getGreen() + " " + c.getBlue() + " " + c.getAlpha();
	}

	/** The stroke or paint encode wrote as data under that type; null when it cannot be read. */
	public static Object decode(String type, String data, Map resources) {
		try {
			StringTokenizer t = new StringTokenizer(data.trim(), " ");
			String[] v = new String[t.countTokens()];
			for (int i = 0; i < v.length; i++) v[i] = t.nextToken();
			if (type.equals("stroke")) {
				float[] dash = v.length > 5 ? new float[v.length - 5] : null;
				for (int i = 5; i < v.length; i++) dash[i - 5] = Float.parseFloat(v[i]);
				return new BasicStroke(Float.parseFloat(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Float.parseFloat(v[3]), dash,
						Float.parseFloat(v[4]));
			}
			if (type.equals("color")) return color(v, 0);
			if (type.equals("gradient"))
				return new GradientPaint(Float.parseFloat(v[0]), Float.parseFloat(v[1]), color(v, 2), Float.parseFloat(v[6]), Float.parseFloat(v[7]),
						color(v, 8), Boolean.valueOf(v[12]).booleanValue());
			if (type.equals("texture"))
				return new TexturePaint(ImageIO.read((URL) resources.get(v[0])), new Rectangle2D.Double(Double.parseDouble(v[1]),
						Double.parseDouble(v[2]), Double.parseDouble(v[3]), Double.parseDouble(v[4])));
		} catch (Exception e) {
			ErrorManager.println(e);
		}
		return null;
	}

	private static Color color(String[] v, int i) {
		return new Color(Integer.parseInt(v[i]), Integer.parseInt(v[i + 1]), Integer.parseInt(v[i + 2]), Integer.parseInt(v[i + 3]));
	}

	/**
	 * Prints the tag with its attributes, then its values and child tags one indent deeper, one
	 * per line.
	 */
	public static void println(PrintStream out, XMLTag tag, String indent) {
		StringBuffer sb = new StringBuffer(indent).append('<').append(tag.getName());
		for (int i = 0; i < tag.getAttributeCount(); i++) {
			XMLAttribute a = tag.getAttribute(i);
			sb.append(' ').append(a.getName()).append("=\"").append(a.getAttribute()).append('"');
		}
		out.println(sb.append('>'));
		for (int i = 0; i < tag.getChildCount(); i++) {
			Object child = tag.getChild(i);
			if (child instanceof XMLTag) println(out, (XMLTag) child, indent + "\t");
			else out.println(indent + "\t" + child);
		}
	}
}
