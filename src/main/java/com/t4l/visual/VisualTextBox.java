package com.t4l.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;

import com.t4l.awt.Fillable;
import com.t4l.awt.HasMultipleFills;
import com.t4l.html.HTMLUtils;
import com.t4l.image.svg.SVGUtils;
import com.t4l.html.StyleSheetManager;
import com.t4l.io.ResourceManager;

/**
 * A line of text: the values "text", "font" and "fill", drawn in the fill (black by default),
 * or in the link's colour, with its top left at the member's origin.
 */
public class VisualTextBox extends VisualMember implements Fillable, HasMultipleFills {
	static final String ORIGINAL_FILL = "original fill";

	public Paint getFill() {
		Paint p = (Paint) getValue("fill");
		return p == null ? Color.black : p;
	}

	public void setFill(Paint p) {
		setValue("fill", p);
	}

	/** Puts the fill in the form the SVG export writes, keeping the original. */
	public void prepForSVG() {
		Paint fill = getFill(), svg = SVGUtils.prepForSVG(fill, getBounds());
		if (!svg.equals(fill)) {
			setTransientValue(ORIGINAL_FILL, fill);
			setFill(svg);
		}
	}

	/** Puts the original fill back. */
	public void restoreFromSVG() {
		if (getTransientValue(ORIGINAL_FILL) != null) setFill((Paint) getTransientValue(ORIGINAL_FILL));
		setTransientValue(ORIGINAL_FILL, null);
	}

	private static final FontRenderContext frc = new FontRenderContext(null, true, true);

	/** The laid-out text. */
	public class TextBox {
		public double getWidth(FontRenderContext context) {
			TextLayout layout = getLayout();
			return layout == null ? 0 : layout.getAdvance();
		}
	}

	public TextBox getTextBox() {
		return new TextBox();
	}

	/** 0, as SwingConstants.CENTER, centres the text vertically in its box; it is one line tall. */
	public void setVerticalAlignment(int alignment) {
		setValue("verticalAlignment", new Integer(alignment));
	}

	/** A link type with the style of the link's text. */
	public void setLinkType(String type, Color color, Boolean underline) {
		setLinkType(type);
		setValue("link.color", color);
		setValue("link.underline", underline);
	}

	public void setLink(String link, Color color, Boolean underline, boolean b) {
		setLink(link);
		setValue("link.color", color);
		setValue("link.underline", underline);
	}

	public String getXMLObjectType() {
		return "textbox";
	}

	/** A positioned div with the text, inside the link's anchor. */
	public void exportHTML(BufferedWriter writer, String offset, ResourceManager rm, StyleSheetManager style, Dimension d)
			throws IOException {
		String text = (String) getValue("text");
		VisualCanvas canvas = getCanvas();
		if (text == null || canvas == null) return;
		Rectangle2D r = getBounds(), c = canvas.getBounds();
		Font font = (Font) getValue("font");
		String anchor = getLink() == null ? null : HTMLUtils.formatLinking(getLink(), getLinkType(), rm);
		writer.write(offset + "<div style=\"position:absolute; top:" + HTMLUtils.formatDouble(100 * r.getY() / c.getHeight()) + "%; left:"
				+ HTMLUtils.formatDouble(100 * r.getX() / c.getWidth()) + "%;" + (font == null ? "" : " font-family:" + font.getFamily()
				+ "; font-size:" + font.getSize() + "pt;") + "\">" + (anchor == null ? "" : anchor) + HTMLUtils.encode(text)
				+ (anchor == null ? "" : "</a>") + "</div>\r\n");
	}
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
		Color color = (Color) getValue("link.color");
		if (getLink() != null && color != null) g.setColor(color);
		else g.setPaint(getFill());
		layout.draw(g, 0, layout.getAscent());
	}
}
