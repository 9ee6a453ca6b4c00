/*
 * Turns styled text into a plain string plus a list of attribute runs, and back into an
 * AttributedString. The AttributedString constructor reads the source one attribute run at a time.
 * For each run it records the offsets and attribute map that createAttributedString replays, and
 * it adds a child to element with that run's font, size, style and colour. Copies share element,
 * but each copy gets its own runs vector.
 */
package com.t4l.text;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;
import java.util.Vector;

import com.t4l.awt.MiscAWT;

/**
 * A piece of styled text: its characters and the runs of attributes over them.
 */
public class Paragraph implements Cloneable {
	String text;
	/** Each run is { Integer start, Integer limit, Map attributes }. */
	Vector runs = new Vector();

	/** The paragraph element, whose children are the runs with their styles. */
	protected BasicElement element = new BasicElement();

	public Paragraph(Paragraph p) {
		text = p.text;
		runs = (Vector) p.runs.clone();
		element = p.element;
	}

	public Paragraph(AttributedString s) {
		AttributedCharacterIterator i = s.getIterator();
		text = MiscAWT.getString(s);
		// Offsets are stored relative to the iterator's begin index. For example, a run from 5 to
		// 9 in an iterator that begins at 5 is kept as 0 to 4, which matches positions in text.
		int start = i.getBeginIndex();
		while (start < i.getEndIndex()) {
			i.setIndex(start);
			int limit = i.getRunLimit();
			Map attributes = i.getAttributes();
			BasicElement run = new BasicElement();
			Object family = attributes.get(TextAttribute.FAMILY), size = attributes.get(TextAttribute.SIZE);
			Object foreground = attributes.get(TextAttribute.FOREGROUND);
			// Missing attributes fall back to Dialog, 12 and black. Bold and italic are true only
			// for exactly WEIGHT_BOLD and POSTURE_OBLIQUE, so any other weight or posture counts
			// as plain.
			run.attributes.put(BasicElement.FontFamily, family == null ? "Dialog" : family);
			run.attributes.put(BasicElement.FontSize, new Float(size == null ? 12 : ((Number) size).floatValue()));
			run.attributes.put(BasicElement.Bold, Boolean.valueOf(TextAttribute.WEIGHT_BOLD.equals(attributes.get(TextAttribute.WEIGHT))));
			run.attributes.put(BasicElement.Italic, Boolean.valueOf(TextAttribute.POSTURE_OBLIQUE.equals(attributes.get(TextAttribute.POSTURE))));
			run.attributes.put(BasicElement.Foreground, foreground instanceof Color ? foreground : Color.black);
			element.elements.add(run);
			// Every run gets an element child, but only runs that have attributes go into runs, so
			// the two lists can differ in length.
			if (!attributes.isEmpty())
				runs.add(new Object[] { new Integer(start - i.getBeginIndex()),
						new Integer(limit - i.getBeginIndex()), attributes });
			start = limit;
		}
	}

	public AttributedString createAttributedString() {
		AttributedString s = new AttributedString(text);
		for (int i = 0; i < runs.size(); i++) {
			Object[] run = (Object[]) runs.get(i);
			s.addAttributes((Map) run[2], ((Integer) run[0]).intValue(), ((Integer) run[1]).intValue());
		}
		return s;
	}

	public Object clone() {
		try {
			Paragraph p = (Paragraph) super.clone();
			// super.clone copies fields shallowly. Cloning the vector lets runs be added or
			// removed on the copy without affecting this paragraph, while the run arrays inside
			// stay shared.
			p.runs = (Vector) runs.clone();
			return p;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
