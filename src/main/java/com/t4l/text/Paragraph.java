package com.t4l.text;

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

	public Paragraph(AttributedString s) {
		AttributedCharacterIterator i = s.getIterator();
		text = MiscAWT.getString(s);
		int start = i.getBeginIndex();
		while (start < i.getEndIndex()) {
			i.setIndex(start);
			int limit = i.getRunLimit();
			Map attributes = i.getAttributes();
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
			p.runs = (Vector) runs.clone();
			return p;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
