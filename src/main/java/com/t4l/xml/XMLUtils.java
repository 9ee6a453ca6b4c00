package com.t4l.xml;

import java.io.PrintStream;

/**
 * XML utilities.
 */
public class XMLUtils {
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
