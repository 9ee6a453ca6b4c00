/*
 * Tests the line tool on the example frame's picture. Mouse events are fed to Lines directly, and
 * while dragging a preview line is shown as a child of the picture. On release the line is drawn
 * into the picture's pixels as one action that can be undone and redone.
 */
package com.t4l.ib.painttools;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.Application;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.prefs.PreferenceManager;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualImage;

import example.Example;

public class LinesTest {
	static ApplicationFrame frame;
	static VisualImage image;

	@BeforeClass
	public static void start() throws Exception {
		new Application.StubApplication("LinesTest");
		PreferenceManager.roaming.clear();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = Example.createFrame();
			}
		});
		VisualCanvas canvas = (VisualCanvas) frame.getDocumentEditor().get("VisualCanvas", null);
		for (int i = 0; i < canvas.getChildCount(); i++) {
			if (canvas.getChildAt(i) instanceof VisualImage) image = (VisualImage) canvas.getChildAt(i);
		}
		image.setTransform(AffineTransform.getTranslateInstance(10, 20)); // picture pixels are canvas points less 10,20
		// A blank, transparent 120 by 90 picture, so any opaque pixel comes from the line.
		image.setBufferedImage(new BufferedImage(120, 90, BufferedImage.TYPE_INT_ARGB));
		frame.getSelectionModel().setSelection(new DocumentNode[] { image });
	}

	static MouseEvent mouse(int id, int x, int y, int modifiers) {
		JComponent c = frame.getVisualCanvasPanel().getContentPanel();
		return new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false);
	}

	static int alpha(int x, int y) {
		// Alpha is the top byte of the ARGB value: 255 is opaque, 0 is transparent.
		return image.getBufferedImage().getRGB(x, y) >>> 24;
	}

	@Test
	public void aDraggedLineIsDrawnIntoThePictureAsOneUndoableStep() throws Exception {
		PreferenceManager.roaming.setBoolean(Lines.beginarrow, true);
		PreferenceManager.roaming.setFloat(Lines.widthsetting, 4);
		Lines lines = new Lines(frame);
		lines.doMouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 5, 5, 0)); // nothing to finish
		// Canvas point 30,65 is picture pixel 20,45, where the line starts.
		lines.doMousePressed(mouse(MouseEvent.MOUSE_PRESSED, 30, 65, 0));
		lines.doMouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 70, 60, 0));
		assertEquals(1, image.getChildCount()); // the preview line
		// Shift keeps the line level, so the end at 110,67 snaps to y 65, which is picture pixel
		// 100,45.
		lines.doMouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 110, 67, InputEvent.SHIFT_DOWN_MASK)); // snapped level
		assertTrue(frame.getVisualCanvasPanel().getRepaintable().getBounds(new Object[] { image.getChildAt(0) }).height >= 12); // repainted with its arrowhead
		BufferedImage canvas = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
		image.paint(canvas.createGraphics());
		assertEquals(255, canvas.getRGB(70, 65) >>> 24); // the preview under the drag
		lines.doMouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 110, 67, 0));
		assertEquals(0, image.getChildCount());
		// The line runs along picture row 45, so 60,45 is opaque, while 60,50, five pixels off the
		// centre of a 4 wide line, stays clear.
		assertEquals(255, alpha(60, 45));
		assertEquals(0, alpha(60, 50));
		assertEquals(255, alpha(30, 49)); // the arrowhead at the start, 12 wide
		assertEquals(0, alpha(92, 49)); // none at the end
		// Undo clears the line, redo restores it, and a second redo finds nothing left, so the
		// line was one step.
		frame.getDocumentEditor().getActionManager().undo();
		assertEquals(0, alpha(60, 45));
		frame.getDocumentEditor().getActionManager().redo();
		assertEquals(255, alpha(60, 45));
		assertFalse(frame.getDocumentEditor().getActionManager().redo());
	}
}
