package com.t4l.visual.netcast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualGroup;
import com.t4l.visual.VisualScrollPane;

/**
 * The episode list of a podcast widget: its episodes stacked in a column, as wide as the scroll
 * pane around it. The podcast's channel data are the netcast's values; the style of the
 * episode text ("fill", "font", "font.underline") is the channel's.
 */
public class VisualNetcastChannel extends VisualGroup {
	private transient VisualNetcast netcast;

	public VisualNetcastChannel() {
	}

	public VisualNetcastChannel(VisualNetcast netcast) {
		this.netcast = netcast;
	}

	public void setNetcast(VisualNetcast netcast) {
		this.netcast = netcast;
	}

	/** The width of the scroll pane around the channel. */
	double getPaneWidth() {
		if (getParent() instanceof VisualScrollPane) return ((VisualScrollPane) getParent()).getBounds(false, false).getWidth();
		Rectangle2D pane = (Rectangle2D) getValue("pane");
		return pane == null ? 184 : pane.getWidth();
	}

	/** Takes the width of the pane and stacks the episodes from its top left. */
	public void resizeToScrollingPane(Rectangle2D r) {
		setValue("pane", r);
		stack();
	}

	/** Appends an episode at the bottom of the column. */
	public void add(DocumentNode node) {
		super.add(node);
		stack();
	}

	private void stack() {
		Rectangle2D pane = (Rectangle2D) getValue("pane");
		if (pane == null) return;
		double y = pane.getY() + 2;
		for (int i = 0; i < getChildCount(); i++) {
			if (!(getChildAt(i) instanceof VisualNetcastEpisode)) continue;
			VisualNetcastEpisode e = (VisualNetcastEpisode) getChildAt(i);
			e.setTransform(AffineTransform.getTranslateInstance(pane.getX() + 2, y));
			y += e.getBounds().getHeight() + 4;
		}
	}

	/** The netcast's value; the netcast is the one set, else the one the channel lies in. */
	private String netcastValue(String key) {
		DocumentNode n = netcast;
		for (DocumentNode p = getParent(); n == null && p != null; p = p.getParent()) {
			if (p instanceof VisualNetcast) n = p;
		}
		return n == null ? null : (String) n.getValue(key);
	}

	public String getNetcastLink() {
		return netcastValue(VisualNetcast.LINK);
	}

	public String getCopyright() {
		return netcastValue(VisualNetcast.COPYRIGHT);
	}

	public String getDescription() {
		return netcastValue(VisualNetcast.DESCRIPTION);
	}

	public String getEmail() {
		return netcastValue(VisualNetcast.EMAIL);
	}

	public String getPubDate() {
		return netcastValue(VisualNetcast.PUBDATE);
	}

	/** The colour of the episode text. */
	public Paint getFill() {
		Paint p = (Paint) getValue("fill");
		return p == null ? Color.black : p;
	}

	public void setFill(Paint p) {
		setValue("fill", p);
	}

	public Font getFont() {
		Font f = (Font) getValue("font");
		return f == null ? new Font("Arial", Font.PLAIN, 12) : f;
	}

	public void setFont(Font f) {
		setValue("font", f);
		stack();
	}

	public float getFontSize() {
		return getFont().getSize2D();
	}

	public void setFontSize(float size) {
		setFont(getFont().deriveFont(size));
	}

	public boolean isFontUnderline() {
		return Boolean.TRUE.equals(getValue("font.underline"));
	}

	public void setFontUnderline(boolean underline) {
		setValue("font.underline", Boolean.valueOf(underline));
	}

	public void setFontBold(boolean bold) {
		setFont(getFont().deriveFont(getFont().getStyle() & ~Font.BOLD | (bold ? Font.BOLD : 0)));
	}

	public void setFontItalic(boolean italic) {
		setFont(getFont().deriveFont(getFont().getStyle() & ~Font.ITALIC | (italic ? Font.ITALIC : 0)));
	}

	public void setFontName(String name) {
		setFont(new Font(name, getFont().getStyle(), 1).deriveFont(getFontSize()));
	}

	public String getXMLObjectType() {
		return "netcastchannel";
	}
}
