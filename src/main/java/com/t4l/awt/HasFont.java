package com.t4l.awt;

import java.awt.Font;

/**
 * Something whose text has a font and an underline.
 */
public interface HasFont {
	public Font getFont();

	public void setFont(Font f);

	public float getFontSize();

	public void setFontSize(float size);

	public boolean isFontUnderline();

	public void setFontUnderline(boolean underline);

	public void setFontBold(boolean bold);

	public void setFontItalic(boolean italic);

	public void setFontName(String name);
}
