/*
 * Paints a button as a rounded rectangle in one of three styles: pressed by mouse or key,
 * selected, or under the mouse, with a faint focus outline when it is neither pressed nor
 * selected. In the pressed style, paintBackground shifts the graphics by one pixel and
 * paintForeground shifts it back, so both calls must get the same pressed flags. The preferred
 * size gains a pixel each way, and the icon and text areas lose a pixel of width.
 */
package com.t4l.plaf.windows;

import com.t4l.awt.ComponentIndicator;
import com.t4l.plaf.AbstractButtonUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * The UI delegate for a "Windows XP" look
 * 
 * @see javax.swing.AbstractButton
 * @see javax.swing.plaf.ComponentUI
 */

public class RoundedXPButtonUI extends AbstractButtonUI {
    /**
     * Returns false so the base class installs no darkened icons for this look.
     */
    @Override
    protected boolean installDarkenedIcons() {
        return false;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // The Dimension from super is changed in place, so an 80x24 size becomes 81x25.
        Dimension d = super.getPreferredSize(c);
        d.width++;
        d.height++;
        return d;
    }

    @Override
    protected void paintIcon(Graphics g, JComponent c, Rectangle r) {
        // Clones first so the caller's rectangle is not narrowed for later painting.
        r = (Rectangle) r.clone();
        r.width--;
        super.paintIcon(g, c, r);
    }

    @Override
    protected void paintText(Graphics g, AbstractButton c, Rectangle r,
            String s) {
        // Same one-pixel narrowing on a copy, for the AbstractButton overload.
        r = (Rectangle) r.clone();
        r.width--;
        super.paintText(g, c, r, s);
    }

    @Override
    protected void paintText(Graphics g, JComponent c, Rectangle r, String s) {
        // Same one-pixel narrowing on a copy, for the JComponent overload.
        r = (Rectangle) r.clone();
        r.width--;
        super.paintText(g, c, r, s);
    }

    /**
     * Rounded rectangle with 6-pixel arcs, one pixel smaller in width and height than the box, so
     * (0,0,80,24) gives a 79x23 shape; used only for the pressed style.
     */
    private Shape getSelectedShape(int x, int y, int w, int h) {
        return new RoundRectangle2D.Float(x, y, w - 1, h - 1, 6, 6);
    }

    /**
     * Like getSelectedShape but two pixels shorter; used for the selected, rollover and focus
     * outlines.
     */
    private Shape getShape(int x, int y, int w, int h) {
        return new RoundRectangle2D.Float(x, y, w - 1, h - 2, 6, 6);
    }

    /**
     * The alpha values of 200 and 100 on the highlights and 4 and 20 on the shadows let these
     * lines blend with what is drawn beneath them.
     */
    Color rolloverGray = new Color(205, 206, 200);
    Color rolloverHighlight1 = new Color(255, 255, 255, 200);
    Color rolloverHighlight2 = new Color(255, 255, 255, 100);
    Color rolloverShadow1 = new Color(0, 0, 0, 4);
    Color rolloverShadow2 = new Color(0, 0, 0, 20);
    Color pressedColor = new Color(225, 225, 215);
    Color pressedFrame = new Color(156, 157, 152);
    Color selectedFrame = new Color(136, 148, 160);

    @Override
    protected void paintBackground(Graphics2D g, JComponent c,
            boolean isEnabled, boolean hasFocus, boolean isSelected,
            boolean isMouseOver, boolean isMouseDown, boolean isKeyPressed,
            ComponentIndicator indicator) {
        int x = 0;
        int y = 0;
        // These are one less than the component size, so coordinates at x+w and y+h fall on the
        // last pixel; an 81x25 button gives w=80 and h=24.
        int h = c.getHeight() - 1;
        int w = c.getWidth() - 1;

        Shape shape = null;
        if (isMouseDown || isKeyPressed) {
            // With w=80 and h=24 the fill is RoundRect(0,1,79,21), inset from the 79x23 frame
            // drawn next.
            shape = getSelectedShape(x, y + 1, w, h - 2);
            g.setColor(pressedColor);
            g.fill(shape);
            shape = getSelectedShape(x, y, w, h);
            g.setColor(pressedFrame);
            g.draw(shape);
            g.setColor(rolloverHighlight2);
            g.drawLine(x + 2, y + h - 2, x + w - 3, y + h - 2);
            g.setColor(rolloverShadow2);
            g.drawLine(x + 2, y + 1, x + w - 3, y + 1);
            // shift the pressed content; undone in paintForeground
            g.translate(1, 1);
        } else if (isSelected) {
            // Selected: white fill inside a selectedFrame border, with no shift.
            shape = getShape(x, y + 1, w, h - 2);
            g.setColor(Color.white);
            g.fill(shape);
            shape = getShape(x, y, w, h);
            g.setColor(selectedFrame);
            g.draw(shape);
        } else if (isMouseOver) {
            shape = getShape(x, y + 1, w, h - 2);
            // Antialiasing stays off for the gradient and the one-pixel highlight and shadow
            // lines, and is turned on again for the gray rounded outline, which leaves it on
            // afterward.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setPaint(new GradientPaint(x, y + 3,
                    new Color(247, 248, 243, 255), x, h - 3, new Color(241, 242,
                            234, 255)));
            g.fill(shape);

            // This full outline stays in shape, so a focused button under the mouse gets its focus
            // line on the same outline.
            shape = getShape(x, y, w, h);
            g.setColor(rolloverHighlight1);
            g.drawLine(x + 2, y + 1, x + w - 2, y + 1);
            g.setColor(rolloverHighlight2);
            g.drawLine(x + 1, y + 2, x + w - 1, y + 2);
            g.drawLine(x + 1, y + 3, x + w - 1, y + 3);
            g.drawLine(x + 1, y + 2, x + 1, y + h - 2);
            g.setColor(rolloverShadow1);
            g.drawLine(x + 1, y + h - 4, x + w - 2, y + h - 4);
            g.drawLine(x + w - 3, y + 1, x + w - 3, y + h - 3);
            g.setColor(rolloverShadow2);
            g.drawLine(x + 2, y + h - 3, x + w - 3, y + h - 3);
            g.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 4);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(rolloverGray);
            g.draw(shape);
            g.drawLine(x + 3, y + h - 1, x + w - 4, y + h - 1);
        }

        // If no branch above built a shape, the button is plain, and a fresh outline is made for
        // the 40-alpha black focus line.
        if (hasFocus && !isMouseDown && !isKeyPressed && !isSelected) {
            if (shape == null)
                shape = getShape(x, y, w, h);
            g.setColor(new Color(0, 0, 0, 40));
            g.draw(shape);
        }
    }

    @Override
    protected void paintForeground(Graphics2D g, JComponent c,
            boolean isEnabled, boolean hasFocus, boolean isSelected,
            boolean isMouseOver, boolean isMouseDown, boolean isKeyPressed,
            ComponentIndicator indicator) {
        // Undoes the translate(1,1) from paintBackground; if the flags differed between the two
        // calls, the graphics would stay shifted.
        if (isMouseDown || isKeyPressed) {
            g.translate(-1, -1);
        }
    }
}
