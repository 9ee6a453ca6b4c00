/*
 * Paints buttons in three layers: a subclass's background, the standard icon and text from
 * BasicButtonUI, then a subclass's foreground. installUI attaches a ComponentIndicator to each
 * button as a client property, and paint reads it back to tell a mouse press from a key press
 * before passing the button model's state to both layers. A static helper gives buttons whose look
 * allows it a dimmed copy of their icon for the pressed, selected and rollover states.
 */
package com.t4l.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

import com.t4l.awt.ComponentIndicator;

/**
 * A button look that paints a background and a foreground around the icon and text.
 */
public abstract class AbstractButtonUI extends BasicButtonUI {
	/**
	 * Client property key under which each button keeps its ComponentIndicator between installUI
	 * and paint.
	 */
	private static final String INDICATOR = "com.t4l.plaf.AbstractButtonUI.indicator";

	/** Whether buttons with this look get darkened pressed, selected and rollover icons. */
	protected boolean installDarkenedIcons() {
		return true;
	}

	/** Gives the button darkened copies of its icon, when its look asks for them. */
	public static void installDarkenedIcons(AbstractButton b) {
		Icon icon = b.getIcon();
		// Stops when the button's look is not one of these, when it has no icon, or when the look
		// declines dimmed icons.
		if (!(b.getUI() instanceof AbstractButtonUI) || icon == null
				|| !((AbstractButtonUI) b.getUI()).installDarkenedIcons()) return;
		// Width and height are raised to at least 1 because BufferedImage rejects a zero size; the
		// icon is drawn once into this transparent image.
		BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()),
				Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(b, g, 0, 0);
		g.dispose();
		// Scales red, green and blue by 0.7 and leaves alpha alone, with zero offsets: a red of
		// 200 becomes 140.
		Icon dark = new ImageIcon(new RescaleOp(new float[] { .7f, .7f, .7f, 1f },
				new float[4], null).filter(image, null));
		b.setPressedIcon(dark);
		b.setSelectedIcon(dark);
		b.setRolloverIcon(dark);
	}

	public void installUI(JComponent c) {
		super.installUI(c);
		// Only the first install creates an indicator; a later reinstall keeps the existing one.
		if (c.getClientProperty(INDICATOR) == null)
			c.putClientProperty(INDICATOR, new ComponentIndicator(c, true, true, new char[0]));
	}

	protected abstract void paintBackground(Graphics2D g, JComponent c, boolean isEnabled,
			boolean hasFocus, boolean isSelected, boolean isMouseOver, boolean isMouseDown,
			boolean isKeyPressed, ComponentIndicator indicator);

	protected abstract void paintForeground(Graphics2D g, JComponent c, boolean isEnabled,
			boolean hasFocus, boolean isSelected, boolean isMouseOver, boolean isMouseDown,
			boolean isKeyPressed, ComponentIndicator indicator);

	public void paint(Graphics g, JComponent c) {
		ButtonModel model = ((AbstractButton) c).getModel();
		ComponentIndicator indicator = (ComponentIndicator) c.getClientProperty(INDICATOR);
		// A press counts only while the model is both armed and pressed; the indicator then
		// decides whether it came from the mouse (isMouseDown) or not (isKeyPressed), and with no
		// indicator every press counts as a key press.
		boolean pressed = model.isArmed() && model.isPressed();
		boolean mouse = indicator != null && indicator.isMousePressed();
		Graphics2D g2 = (Graphics2D) g;
		paintBackground(g2, c, model.isEnabled(), c.hasFocus(), model.isSelected(),
				model.isRollover(), pressed && mouse, pressed && !mouse, indicator);
		// Icon and text are drawn between the two layers, so the background sits under them and
		// the foreground over them.
		super.paint(g2, c);
		paintForeground(g2, c, model.isEnabled(), c.hasFocus(), model.isSelected(),
				model.isRollover(), pressed && mouse, pressed && !mouse, indicator);
	}

	/** The background is painted by paintBackground. */
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
	}

	/** Focus is shown by paintBackground. */
	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect,
			Rectangle textRect, Rectangle iconRect) {
	}
}
