package com.t4l.text;

import java.text.AttributedString;

/**
 * Something that holds styled text.
 */
public interface HasAttributedString {
	public AttributedString getAttributedString();
}
