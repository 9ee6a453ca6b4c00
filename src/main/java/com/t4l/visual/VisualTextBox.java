package com.t4l.visual;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A line of text: the values "text" and "font", drawn in black with its top left at the
 * member's origin.
 */
public class VisualTextBox extends VisualMember {
	private static final FontRenderContext frc = new FontRenderContext(null, true, true);

	public void setText(String text) {
		setValue("text", text);
	}

	public void setFont(Font font) {
		setValue("font", font);
	}

	private TextLayout getLayout() {
		String text = (String) getValue("text");
		Font font = (Font) getValue("font");
		if (text == null || text.length() == 0) return null;
		return new TextLayout(text, font == null ? new Font("Dialog", Font.PLAIN, 12) : font, frc);
	}

	/** The box of the laid-out text. */
	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		TextLayout layout = getLayout();
		if (layout != null)
			dest.append(new Rectangle2D.Float(0, 0, layout.getAdvance(), layout.getAscent() + layout.getDescent()), false);
		return dest;
	}

	public void paintMember(Graphics2D g, boolean destOver) {
		TextLayout layout = getLayout();
		if (layout == null) return;
		g.setColor(Color.black);
		layout.draw(g, 0, layout.getAscent());
	}
}
