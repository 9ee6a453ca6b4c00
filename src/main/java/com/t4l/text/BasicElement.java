package com.t4l.text;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A styled text element: its attributes and its child elements. A paragraph's children are
 * its runs, each carrying all five style keys.
 */
public class BasicElement {
	public static final Object FontFamily = "family";
	public static final Object FontSize = "size";
	public static final Object Bold = "bold";
	public static final Object Italic = "italic";
	public static final Object Foreground = "foreground";

	Hashtable attributes = new Hashtable();
	Vector elements = new Vector();

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public int getElementCount() {
		return elements.size();
	}

	public BasicElement getElement(int i) {
		return (BasicElement) elements.get(i);
	}

	public Font getFont() {
		int style = (Boolean.TRUE.equals(getAttribute(Bold)) ? Font.BOLD : 0) | (Boolean.TRUE.equals(getAttribute(Italic)) ? Font.ITALIC : 0);
		return new Font((String) getAttribute(FontFamily), style, ((Float) getAttribute(FontSize)).intValue());
	}

	public String toString() {
		return "run" + attributes;
	}
}
