/*
 * Draws a straight line, with optional arrowheads, into the pixels of an image on the canvas. A
 * mouse press on an image records the start point and builds a zero-length VisualShape overlay.
 * Each drag resets that overlay from a saved copy, moves its end point, and repaints only the old
 * and new bounds. On release, placeShape renders the overlay into the image's BufferedImage and
 * records the change as an action, and the overlay is then removed. Holding Shift while dragging
 * snaps the line's angle, and holding Control commits the current line to the image on each drag
 * event.
 */
package com.t4l.ib.painttools;

import com.t4l.action.LockedException;
import com.t4l.awt.ArrowStroke;
import com.t4l.awt.MiscAWT;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.image.ImageUtilities;
import com.t4l.prefs.PreferenceManager;
import com.t4l.raster.paint.ShapeMaker;
import com.t4l.visual.VisualImage;
import com.t4l.visual.VisualMember;
import com.t4l.visual.VisualShape;
import com.t4l.visual.action.ChangeImageAction;
import com.t4l.visual.swing.VisualCanvasPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Lines draws straight lines, optionally with arrowheads, onto an image.
 */
public class Lines extends Painter {

    /** The app frame. */
    ApplicationFrame frame;

    /** The current VisualImage. */
    VisualImage vi;

    /** The synchronization lock. */
    private final Object synchronizationLock = new Object();

    /** The prev x. */
    private int prevX;

    /** The prev y. */
    private int prevY;

    /** The start x. */
    private int startX;

    /** The start y. */
    private int startY;

    /** The active. */
    private boolean active;

    /** The dragging. */
    private boolean dragging;

    /** The shape buffer. */
    BufferedImage shapeBuffer;

    /** The empty color. */
    Color emptyColor = new Color(0, 0, 0, 0);

    /** The owidth. */
    double owidth;

    /** The oheight. */
    double oheight;

    /** The original transform. */
    AffineTransform originalTransform;

    /** The line being drawn. */
    VisualShape visualline;

    /** The original visualline. */
    VisualShape originalvisualline;

    /** The arrow stroke. */
    ArrowStroke arrowStroke;

    /** The properties. */
    public static String widthsetting = "line_width";
    /**
     * Together with widthsetting these are the roaming preference keys read when a line starts;
     * the two booleans pick which ends carry arrowheads.
     */
    public static String beginarrow = "begin_arrow";
    public static String endarrow = "end_arrow";

    /** The SHAPE_FILLED. */
    boolean SHAPE_FILLED = true;

    /** The stroke width. */
    float STROKE_WIDTH = 2.0f;

    /** The simple ending of the arrow. */
    VisualShape simpleEnding = new VisualShape(ShapeMaker.simpleArrowLeftShape(100f));

    /** The simple beginning of the arrow. */
    VisualShape simpleBeginning = new VisualShape(ShapeMaker.simpleArrowShape(100f));

    /** True if the aspect ratios should be constrained. */
    boolean constrainProportions = false;

    public Lines(ApplicationFrame frame) {
        super(frame);
        this.frame = frame;
    }

    /**
     * Runs once per press, after startX and startY hold the press point in screen coordinates; the
     * line starts and ends at the same abstract point, so it has no length until the first drag.
     */
    protected void initPainter() {

        VisualCanvasPanel vcp = getVCP();
        Point2D pt = vcp.transformToAbstract(new Point2D.Double(startX, startY));

        VisualShape t = new VisualShape(ShapeMaker.lineShape(100f));
        if (t == null) {
            return;
        }

        // The width is read from preferences on each press, default 2; placeShape also uses it to
        // pick the rendering quality.
        STROKE_WIDTH = PreferenceManager.roaming.getFloat(widthsetting, 2.0f);

        GeneralPath gp = new GeneralPath();
        gp.moveTo((float) pt.getX(), (float) pt.getY());
        gp.lineTo((float) pt.getX(), (float) pt.getY());
        gp.closePath();

        Line2D line = new Line2D.Float((float) pt.getX(), (float) pt.getY(), (float) pt.getX(), (float) pt.getY());

        visualline = new VisualShape(line);

        // When both arrow preferences are set, the line gets arrows at both ends.
        boolean end = PreferenceManager.roaming.getBoolean(endarrow, false), begin = PreferenceManager.roaming.getBoolean(beginarrow, false);
        // With both preferences set the stroke gets ARROW_BOTH; otherwise only the set one
        // applies, and with neither set it gets ARROW_NONE.
        if (end && begin) {
            arrowStroke = new ArrowStroke(STROKE_WIDTH, ArrowStroke.ARROW_BOTH);
        }
        else if (end) {
            arrowStroke = new ArrowStroke(STROKE_WIDTH, ArrowStroke.ARROW_END);
        }
        else if (begin) {
            arrowStroke = new ArrowStroke(STROKE_WIDTH, ArrowStroke.ARROW_BEGIN);
        }
        else {
            arrowStroke = new ArrowStroke(STROKE_WIDTH, ArrowStroke.ARROW_NONE);
        }

        visualline.setStroke(arrowStroke);

        Paint paint = getPaint();
        visualline.setFill(paint);
        visualline.setStrokePaint(paint);

        // Only the stroke is drawn; the fill paint is set but left inactive.
        visualline.setFillActive(false);
        visualline.setStrokeActive(true);

        visualline.finish(false);

        // This untouched copy is what putFigure restores before each move, so earlier drag
        // positions don't build up.
        originalvisualline = (VisualShape) visualline.cloneNode();

        originalTransform = visualline.getTransform();

        // Adding the shape to the image shows it on the canvas as an overlay until cleanupPaint
        // removes it.
        vi.add(visualline);

        // Compose the first segment
        putFigure(pt.getX(), pt.getY(), pt.getX(), pt.getY(), false);
    }

    /**
     * Do mouse pressed.
     * @param e the e
     */
    @Override
    protected void doMousePressed(MouseEvent e) {

        super.doMousePressed(e);

        VisualMember m = getTargetMember();
        if (m instanceof VisualImage) {
            // A second press while a drag is still open is ignored, so the line in progress keeps
            // its start point.
            if (dragging == true) {
                return;
            }

            vi = (VisualImage) m;
            prevX = startX = e.getX();
            prevY = startY = e.getY();
            dragging = true;

            initPainter();

        }
        else {
            System.out.println("getSelectedMember isnt a VisualImage");
        }
    }

    /**
     * Do mouse entered.
     * @param e the e
     */
    @Override
    protected void doMouseEntered(MouseEvent e) {

    }

    /**
     * Do mouse dragged.
     * @param e the e
     */
    @Override
    protected void doMouseDragged(MouseEvent e) {

        super.doMouseDragged(e);

        if (vi == null) {
            return;
        }

        if (dragging == false) {
            return;
        }

        // Shift is read again on every drag event, so pressing or releasing it mid-drag changes
        // the snapping at once.
        constrainProportions = e.isShiftDown();
        if (e.isControlDown() == true) {
            // Control commits the line as it stands to the image, and does so again on every
            // further drag event while Control is held; each commit is a separate action.
            placeShape();
        }

        active = true;

        int x = e.getX();
        int y = e.getY();

        // The end point is always measured from the original press point, not from the previous
        // drag position.
        putFigure(startX, startY, x, y, false);

        prevX = x;
        prevY = y;

        active = false;
    }

    /**
     * Do mouse released.
     * @param e the e
     */
    @Override
    protected void doMouseReleased(MouseEvent e) {

        super.doMouseReleased(e);

        // Only a drag that began on an image is finished; a release without one does nothing
        // further here.
        if (dragging) cleanupPaint();
    }

    /**
     * Cleanup paint.
     */
    private void cleanupPaint() {

        // This must run while the overlay is still attached, because placeShape paints it into the
        // bitmap before it is removed below.
        placeShape();

        visualline.removeFromParent();
        // Restores the transform recorded in initPainter.
        visualline.setTransform(originalTransform);

        shapeBuffer = null;

        dragging = false;

        // Repaints the whole content panel so that the removed overlay leaves no trace on screen.
        getVCP().getContentPanel().repaint();
    }

    /**
     * Place shape.
     */
    protected void placeShape() {

        try {

            BufferedImage bi = vi.getBufferedImage();
            ImageUtilities.prepImageForTiger(bi, false);

            // The action is created before the bitmap is drawn on, and it is performed only after
            // the new bitmap has been set.
            ChangeImageAction action = new ChangeImageAction(frame.getDocumentEditor(), vi, null);

            Graphics2D g = bi.createGraphics();

            try {
                // The inverse of the image's transform maps the line's abstract coordinates into
                // the image's own pixel space; if it cannot be inverted, the graphics keep their
                // default transform.
                g.setTransform(vi.getTransform().createInverse());
            }
            catch (NoninvertibleTransformException e) {
            }

            // Lines wider than 3 are drawn at quality 1, thinner ones at quality 2.
            if (STROKE_WIDTH > 3.0f) {
                setQuality(g, 1);
            }
            else {
                setQuality(g, 2);
            }

            Paint c = getPaint();

            // The fill colour always has alpha 0; for a Color paint it keeps that paint's RGB, so
            // red paint gives (255, 0, 0, 0).
            Color fc = new Color(0, 0, 0, 0);
            if (c != null && c instanceof Color) {
                fc = new Color(((Color) c).getRed(), ((Color) c).getGreen(), ((Color) c).getBlue(), 0);
            }

            g.setColor(fc);
            g.fillRect(0, 0, bi.getWidth(), bi.getHeight());

            visualline.paint(g, false);

            g.dispose();

            vi.setBufferedImage(bi);

            // A LockedException from any step above is printed and not rethrown, so cleanupPaint
            // still goes on to remove the overlay.
            frame.getDocumentEditor().getActionManager().perform(action);
        }
        catch (LockedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints a single segment; does nothing for lines.
     */
    protected void paintSegment(int x1, int y1, int x2, int y2) {

    }

    /**
     * Places the line shape on screen.
     */
    protected void putFigure(double x1, double y1, double x2, double y2, boolean finalize) {

        // Coordinates arrive in screen space and are converted to abstract space below.
        VisualCanvasPanel vcp = getVCP();

        // The lock keeps the bounds read, reset and point move of one call from interleaving with
        // those of another.
        synchronized (synchronizationLock) {

            // Bounds are taken before and after the change so that both the old and the new extent
            // of the line are repainted.
            Rectangle oldSize = vcp.getRepaintable().getBounds(new Object[] { visualline });

            Point2D p1 = vcp.transformToAbstract(new Point2D.Double(x1, y1));
            Point2D p2 = vcp.transformToAbstract(new Point2D.Double(x2, y2));

            if (constrainProportions) {
                // With Shift held, p2 is adjusted relative to p1 by MiscAWT.snapPoint with a step
                // of π/4.
                MiscAWT.snapPoint(p1, p2, Math.PI / 4);
            }

            // Resets the line to its zero-length original before moving the end, so each call
            // starts from the same state.
            visualline.assign(originalvisualline);

            // Point 1 is moved only when the end differs from the start; otherwise the zero-length
            // line is kept.
            if (p2.equals(p1) == false) {
                visualline.setUntransformedPoint(1, 0, p2);
            }

            Rectangle newSize = vcp.getRepaintable().getBounds(new Object[] { visualline });
            vcp.getContentPanel().repaint(oldSize);
            vcp.getContentPanel().repaint(newSize);
        }
    }

    /**
     * Do key pressed.
     * @param e the e
     */
    @Override
    public void doKeyPressed(KeyEvent e) {
    }

    /**
     * Do key released.
     * @param e the e
     */
    @Override
    public void doKeyReleased(KeyEvent e) {

        // Any key release turns snapping off; the next drag event reads the Shift state again.
        constrainProportions = false;
    }

    /**
     * Truncates an angle toward zero to a multiple of π/4: 1.0 radian gives 1.27, cut to 1, so π/4
     * ≈ 0.785; −1.0 gives −π/4, not −π/2.
     */
    public double constainAngle(double angle) {

        int d = (int) (angle * 4 / Math.PI);

        return d * (Math.PI / 4);
    }
}
