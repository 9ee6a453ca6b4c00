/*
 * Checks painting and HTML export of visual members on a VisualCanvas, and the undoable actions
 * that rename, move and fade them. Each test instance gets its own Document with canvas under its
 * root. editor's ActionManager performs, merges and undoes the actions. box makes a VisualBox and
 * appends it to canvas, and add appends any child after a parent's existing children.
 */
package com.t4l.visual;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

import com.t4l.action.ActionManager;
import com.t4l.action.LockedException;
import com.t4l.doc.DocumentEditor;
import com.t4l.io.NullResourceManager;
import com.t4l.io.ResourceWriter;
import com.t4l.tree.Document;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.action.ConstraintsException;
import com.t4l.visual.action.SetNameAction;
import com.t4l.visual.action.SetTransformAction;
import com.t4l.visual.action.SetTransparencyAction;

public class VisualTest {
	Document doc = new Document();
	VisualCanvas canvas = new VisualCanvas();
	DocumentEditor editor = new DocumentEditor(doc);
	ActionManager actions = editor.getActionManager();

	VisualBox box(double x, double y, double w, double h) {
		VisualBox box = new VisualBox(new Rectangle2D.Double(x, y, w, h));
		add(canvas, box);
		return box;
	}

	static void add(DocumentNode parent, DocumentNode child) {
		parent.addAll(parent.getChildCount(), Arrays.asList(new DocumentNode[] { child }));
	}

	{
		// Runs for each test instance, so canvas is added to the root of that test's own document.
		add(doc.getRoot(), canvas);
	}

	@Test
	public void aCanvasPaintsItsGridAndMembers() {
		VisualShape shape = new VisualShape();
		shape.setShape(new Ellipse2D.Double(0, 0, 40, 40), false);
		shape.setFill(Color.blue);
		shape.setTransform(AffineTransform.getTranslateInstance(100, 100));
		shape.setAlpha(0.5f);
		VisualGroup group = new VisualGroup();
		VisualBox green = new VisualBox(new Rectangle2D.Double(200, 10, 40, 40));
		green.setFill(Color.green);
		add(group, green);
		add(canvas, shape);
		add(canvas, group);
		BufferedImage picture = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(5, 5, 0x123456);
		VisualImage photo = (VisualImage) new VisualImage(picture).cloneNode(); // through PNG bytes
		photo.setTransform(AffineTransform.getTranslateInstance(400, 400));
		add(canvas, photo);
		VisualTextBox text = new VisualTextBox();
		text.setText("MMMM");
		text.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 40));
		text.setTransform(AffineTransform.getTranslateInstance(500, 500));
		add(canvas, text);
		canvas.setValue("grid.visible", Boolean.TRUE);
		BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
		canvas.paint(image.createGraphics(), true);
		// Alpha .5 blue over white gives about 255 / 2 = 127 in red and green and a full 255 in
		// blue.
		Color half = new Color(image.getRGB(125, 125)); // half-transparent blue on white
		assertTrue(Math.abs(half.getRed() - 127) < 3 && half.getBlue() == 255);
		assertEquals(0x00ff00, image.getRGB(220, 25) & 0xffffff);
		assertEquals(0xffffff, image.getRGB(305, 305) & 0xffffff);
		// (300, 305) sits on a grid line drawn in light gray, while (305, 305) beside it is white.
		assertEquals(Color.lightGray.getRGB(), image.getRGB(300, 305));
		assertEquals(0x123456, image.getRGB(405, 405) & 0xffffff);
		Rectangle2D r = text.getBounds();
		int dark = 0;
		for (int x = 500; x < r.getMaxX(); x++) if ((image.getRGB(x, (int) r.getCenterY()) & 0xff) < 128) dark++;
		// The bold MMMM must be wider than 80 and leave more than 20 dark pixels along its middle
		// row.
		assertTrue(r.getWidth() > 80 && dark > 20);
		assertEquals(new Rectangle2D.Double(100, 100, 40, 40), shape.getBounds());
		// The group's bounds are those of its single member, the green box.
		assertEquals(new Rectangle2D.Double(200, 10, 40, 40), group.getBounds());
	}

	@Test
	public void aBoxIsASolidRectangleAndAnHTMLDiv() throws Exception {
		canvas.setValue("width", new Integer(400));
		canvas.setValue("height", new Integer(300));
		VisualBox box = box(0, 0, 1, 1);
		assertEquals(new Rectangle2D.Double(100, 75, 100, 60), new VisualBox(new Ellipse2D.Double(100, 75, 100, 60), true).getBounds());
		box.setShape(new Rectangle2D.Double(100, 75, 100, 60), false);
		box.setFill(Color.red);
		// Only a solid colour is accepted as a box fill; a gradient throws
		// IllegalArgumentException.
		try {
			box.setFill(new GradientPaint(0, 0, Color.red, 1, 1, Color.blue));
			fail();
		} catch (IllegalArgumentException e) {
		}
		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		box.exportHTML(writer, "\t", new NullResourceManager() {
			public String addUniqueResource(String name, ResourceWriter w) {
				return name + "1";
			}
		}, null, null);
		writer.flush();
		// On a 400 by 300 canvas, 100 and 75 give left and top 25%. The 100 by 60 size gives
		// 100/400 = 25% and 60/300 = 20%, each written with 0.5 added. The id is the name the
		// resource manager returned, box with 1 appended.
		assertEquals("\r\n\t<div id=\"box1\" style=\"background-color:#FF0000; position:absolute; top:25%; left:25%; width:25.5%; height:20.5%;\">\r\n\r\n\t</div>\r\n\r\n", out.toString());
		box.setShape(new Rectangle2D.Double(100, 75, 8, 6), false);
		out.getBuffer().setLength(0);
		box.exportHTML(writer, "", new NullResourceManager(), null, null);
		writer.flush();
		// A box this small, 8 by 6, is written in pixels instead of percentages.
		assertTrue(out.toString().contains("width:8.0px; height:6.0px;"));
	}

	@Test
	public void renamesMergeByKeyAndUndoToTheFirstNames() throws Exception {
		VisualBox a = box(0, 0, 10, 10), b = box(0, 0, 10, 10);
		a.setName("a");
		DocumentNode[] both = { a, b, canvas };
		// Both renames carry the key typing, so they merge into one step. One undo restores a's
		// name and b's null name, and then nothing is left to undo.
		actions.perform(new SetNameAction(editor, both, "x", "typing"));
		actions.perform(new SetNameAction(editor, both, "xy", "typing"));
		assertEquals("xy", b.getName());
		actions.undo();
		assertEquals("a", a.getName());
		assertNull(b.getName());
		assertFalse(actions.undo());
		actions.perform(new SetNameAction(editor, both, "z", "typing")); // a new step clears redo
		assertFalse(actions.redo());
		try {
			// A selection that holds only the canvas is rejected with IllegalArgumentException.
			new SetNameAction(editor, new DocumentNode[] { canvas }, "x");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void transformsApplyToTheOriginalMergeAndStayInsideAConstrainingCanvas() throws Exception {
		VisualBox a = box(10, 10, 20, 20);
		DocumentNode[] sel = { a };
		DocumentNode[] originals = { a.cloneNode() };
		// Both drags apply to the same originals, so the second replaces the first instead of
		// adding to it: 10 + 50 = 60. They merge into one step under the key drag, so one undo
		// returns to 10.
		actions.perform(new SetTransformAction(editor, sel, originals, AffineTransform.getTranslateInstance(5, 0), false, "drag"));
		actions.perform(new SetTransformAction(editor, sel, originals, AffineTransform.getTranslateInstance(50, 0), false, "drag"));
		assertEquals(60, a.getBounds().getX(), 0);
		actions.undo();
		assertEquals(10, a.getBounds().getX(), 0);
		// Scaling by 2 turns 10, 10, 20, 20 into 20, 20, 40, 40.
		actions.perform(new SetTransformAction(editor, sel, AffineTransform.getScaleInstance(2, 2), true, null));
		assertEquals(new Rectangle2D.Double(20, 20, 40, 40), a.getBounds());
		// The form that takes only the selection brings a back to x 10, and undo restores the
		// scaled x of 20.
		actions.perform(new SetTransformAction(editor, sel));
		assertEquals(10, a.getBounds().getX(), 0);
		actions.undo();
		assertEquals(20, a.getBounds().getX(), 0);

		canvas.setValue("constrain", Boolean.TRUE);
		a.setTransform(AffineTransform.getTranslateInstance(760, 0));
		originals = new DocumentNode[] { a.cloneNode() };
		a.setTransform(new AffineTransform()); // the member as it stands is far from the edge
		try {
			// With constrain on, the check uses the originals. The clone was taken at a shift of
			// 760, so 20 more would leave the canvas and doAction throws, while a itself stays at
			// x 10.
			new SetTransformAction(editor, sel, originals, AffineTransform.getTranslateInstance(20, 0), false, null).doAction();
			fail();
		} catch (ConstraintsException e) {
		}
		assertEquals(10, a.getBounds().getX(), 0);

		a.setLocked(true);
		try {
			// A locked member makes the plain action throw at construction. IgnoreLock still moves
			// it by 5 and leaves it locked.
			new SetTransformAction(editor, sel, AffineTransform.getTranslateInstance(5, 0), true, null);
			fail();
		} catch (LockedException e) {
		}
		new SetTransformAction.IgnoreLock(editor, sel, AffineTransform.getTranslateInstance(5, 0), true, null).doAction();
		assertEquals(15, a.getBounds().getX(), 0);
		assertTrue(a.isLocked());
	}

	@Test
	public void transparencyKeepsEachMembersModeAndMergesByKeyAndMode() throws Exception {
		VisualBox a = box(0, 0, 10, 10);
		a.setMode(2);
		DocumentNode[] sel = { a, canvas };
		actions.perform(new SetTransparencyAction(editor, sel, 0.5f, "slide"));
		actions.perform(new SetTransparencyAction(editor, sel, new Float(0.25f), 0, "slide"));
		// The second action passes mode 0, yet a keeps its own mode 2.
		assertEquals(2, a.getMode());
		a.setMode(0);
		assertEquals(0.25f, a.getAlpha(), 0);
		// Mode 3 differs from the earlier steps, so this action stays a separate step. Two undos
		// then take alpha back to 1.
		actions.perform(new SetTransparencyAction(editor, sel, 0.1f, 3, "slide"));
		actions.undo();
		actions.undo();
		assertEquals(1f, a.getAlpha(), 0);
		try {
			// A selection that holds only the canvas is rejected with IllegalArgumentException.
			new SetTransparencyAction(editor, new DocumentNode[] { canvas }, 0.5f, null);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
