package com.t4l.visual;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import com.t4l.awt.AffineTransformUtils;
import com.t4l.awt.BackgroundFillable;

/**
 * A frame around one member, its content, which is clipped to the frame and scrolls in the
 * published page. The frame is the value "frame"; a transform moves and sizes the frame and
 * moves the content with it.
 */
public class VisualScrollPane extends VisualGroup implements BackgroundFillable {
	/** A pane around the content; null bounds mean the content's bounds (100 x 100 when empty). */
	public static VisualScrollPane create(VisualMember content, boolean horizontal, boolean vertical, Rectangle2D bounds) {
		VisualScrollPane pane = new VisualScrollPane();
		if (bounds == null) bounds = content.getBounds();
		if (bounds.isEmpty()) bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY(), 100, 100);
		pane.add(content);
		pane.setValue("frame", bounds);
		return pane;
	}

	private Rectangle2D getFrame() {
		return (Rectangle2D) getValue("frame");
	}

	public GeneralPath getMemberOutline(boolean includeTransparent, GeneralPath dest) {
		if (dest == null) dest = new GeneralPath();
		dest.append(getFrame(), false);
		return dest;
	}

	public void transform(AffineTransform t) {
		if (isLocked()) return;
		Rectangle2D old = getFrame(), frame = AffineTransformUtils.transform(t, old);
		setValue("frame", frame);
		((VisualMember) getChildAt(0)).transform(AffineTransform.getTranslateInstance(frame.getX() - old.getX(), frame.getY() - old.getY()));
	}

	public String getXMLObjectType() {
		return "scrollpane";
	}

	public void paintMember(Graphics2D g, boolean destOver) {
		if (isBackgroundFillActive() && getBackgroundFill() != null) {
			g.setColor(getBackgroundFill());
			g.fill(getFrame());
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.clip(getFrame());
		paintMemberChildren(g2, false);
		g2.dispose();
	}

	public Color getBackgroundFill() {
		return (Color) getValue("background");
	}

	public void setBackgroundFill(Color c) {
		setValue("background", c);
	}

	public boolean isBackgroundFillActive() {
		return Boolean.TRUE.equals(getValue("background.active"));
	}

	public void setBackgroundFillActive(boolean active) {
		setValue("background.active", Boolean.valueOf(active));
	}
}
