package com.t4l.ib.painttools;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.util.ColorObservable;
import com.t4l.visual.VisualMember;
import com.t4l.visual.swing.VisualCanvasPanel;

/**
 * A paint tool: it hears the mouse and keys on the frame's canvas and paints with the current
 * colour into the selected member.
 */
public abstract class Painter {
    private ApplicationFrame frame;

    /** Passes the canvas content panel's mouse and key events to the hooks. */
    public Painter(ApplicationFrame frame) {
        this.frame = frame;
        VisualCanvasPanel vcp = getVCP();
        if (vcp == null) return;
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                doMousePressed(e);
            }

            public void mouseDragged(MouseEvent e) {
                doMouseDragged(e);
            }

            public void mouseReleased(MouseEvent e) {
                doMouseReleased(e);
            }

            public void mouseEntered(MouseEvent e) {
                doMouseEntered(e);
            }
        };
        vcp.getContentPanel().addMouseListener(mouse);
        vcp.getContentPanel().addMouseMotionListener(mouse);
        vcp.getContentPanel().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                doKeyPressed(e);
            }

            public void keyReleased(KeyEvent e) {
                doKeyReleased(e);
            }
        });
    }

    /** Antialiased rendering: level 1 for speed, 2 and up for quality. */
    public static void setQuality(Graphics2D g, int level) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, level > 1 ? RenderingHints.VALUE_RENDER_QUALITY : RenderingHints.VALUE_RENDER_SPEED);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, level > 1 ? RenderingHints.VALUE_STROKE_PURE : RenderingHints.VALUE_STROKE_DEFAULT);
    }

    /** The frame's canvas panel. */
    public VisualCanvasPanel getVCP() {
        return frame.getVisualCanvasPanel();
    }

    /** The selected member, or null. */
    public VisualMember getTargetMember() {
        Object o = frame.getSelectionModel().getLeadingSelection();
        return o instanceof VisualMember ? (VisualMember) o : null;
    }

    /** The current colour. */
    public Paint getPaint() {
        return ColorObservable.immediate.getColor();
    }

    protected void doMousePressed(MouseEvent e) {
    }

    protected void doMouseDragged(MouseEvent e) {
    }

    protected void doMouseReleased(MouseEvent e) {
    }

    protected void doMouseEntered(MouseEvent e) {
    }

    public void doKeyPressed(KeyEvent e) {
    }

    public void doKeyReleased(KeyEvent e) {
    }
}
