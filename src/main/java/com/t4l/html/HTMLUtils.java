package com.t4l.html;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.t4l.io.FileResourceWriter;
import com.t4l.io.ResourceManager;

/**
 * Helpers for writing HTML.
 */
public class HTMLUtils {
	/** VisualCanvasGroup values for the page's meta tags. A custom one is the custom key, '.', its name. */
	public static String METATAG_TITLE_KEY = "meta.title";
	public static String METATAG_CREATOR_KEY = "meta.creator";
	public static String METATAG_DESCRIPTION_KEY = "meta.description";
	public static String METATAG_KEYWORDS_KEY = "meta.keywords";
	public static String METATAG_CUSTOM_KEY = "meta.custom";

	/** Escapes &amp; &lt; &gt; and quotes; characters above 127 become &amp;#N;. */
	public static String encode(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else if (c > 127) sb.append("&#" + (int) c + ";");
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The opening anchor for a link of the given Links type, or null for page links: a URL is
	 * formatted, a file is added as a resource.
	 */
	public static String formatLinking(Object link, String type, ResourceManager rm) {
		String href;
		if (Links.LINK_URL.equals(type)) href = Links.formatHyperlink(String.valueOf(link));
		else if (Links.LINK_MAILTO.equals(type)) href = String.valueOf(link).startsWith("mailto:") ? String.valueOf(link) : "mailto:" + link;
		else if (Links.LINK_JAVASCRIPT.equals(type)) href = String.valueOf(link);
		else if (Links.LINK_FILE.equals(type)) href = rm.addUniqueResource(((File) link).getName(), new FileResourceWriter((File) link));
		else if (Links.LINK_BACK.equals(type)) href = "javascript:history.back()";
		else if (Links.LINK_FORWARD.equals(type)) href = "javascript:history.forward()";
		else return null;
		return "<a href=\"" + encode(href) + "\">";
	}

	/** The markup of the speech player at src, speaking text. */
	public static String getTTSObject(String src, String text, boolean b) {
		String t = encode(text);
		return "<object type=\"application/x-director\" data=\"" + src + "\" width=\"1\" height=\"1\">\r\n"
				+ "<param name=\"src\" value=\"" + src + "\">\r\n<param name=\"sw1\" value=\"" + t + "\">\r\n"
				+ "<embed src=\"" + src + "\" sw1=\"" + t + "\" width=\"1\" height=\"1\"></embed>\r\n</object>\r\n";
	}

	/** A '.' decimal point whatever the locale, at most 2 decimals, no trailing zeros. */
	public static String formatDouble(double d) {
		return new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(d);
	}
}
