/*
 * Opens the example's frame and drives three of its editors, found by their check boxes, against
 * the document's canvas and shapes. Each test calls start() itself, so each gets a new frame,
 * canvas and set of editors. Changes made through the editors are taken back with the action
 * manager's undo. The tests then check both the model and the check box. The close and crop tests
 * also pick a selection for which shouldShow is false.
 */
package com.t4l.editor;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.t4l.awt.MeasuredDimension2D;
import com.t4l.awt.Polygon2D;
import com.t4l.doc.DocumentEditor;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualGroup;
import com.t4l.visual.VisualShape;
import com.t4l.visual.swing.VisualCanvasPanel;

import example.Example;

/** The example's editors on the example's frame, driven through their check boxes. */
public class VisualEditorsTest {
	ApplicationFrame frame;
	DocumentEditor editor;
	VisualCanvas canvas;
	Example.GridEditor grid;
	Example.CloseEditor close;
	Example.CropEditor crop;

	/**
	 * Builds and shows the frame on the event dispatch thread, then looks up the document editor,
	 * the canvas under the key VisualCanvas, and the three editors.
	 */
	void start() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = Example.createFrame();
				frame.pack();
				frame.setVisible(true);
			}
		});
		editor = frame.getDocumentEditor();
		canvas = (VisualCanvas) editor.get("VisualCanvas", null);
		find(frame.getContentPane());
	}

	/**
	 * Walks the component tree depth first and finds each editor by the text of its check box.
	 */
	void find(Container c) {
		Component[] all = c.getComponents();
		for (int i = 0; i < all.length; i++) {
			// outer() gives the object that holds the check box, cast to the matching editor
			// class.
			if (all[i] instanceof JCheckBox && ((JCheckBox) all[i]).getText().equals("Grid")) grid = (Example.GridEditor) outer(all[i]);
			if (all[i] instanceof JCheckBox && ((JCheckBox) all[i]).getText().equals("Closed")) close = (Example.CloseEditor) outer(all[i]);
			if (all[i] instanceof JCheckBox && ((JCheckBox) all[i]).getText().equals("Crop")) crop = (Example.CropEditor) outer(all[i]);
			if (all[i] instanceof Container) find((Container) all[i]);
		}
	}

	/** The editor whose check box this is. */
	static Object outer(Component box) {
		try {
			// this$0 holds the enclosing instance of an inner-class object; setAccessible lets
			// reflection read it.
			java.lang.reflect.Field f = box.getClass().getDeclaredField("this$0");
			f.setAccessible(true);
			return f.get(box);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clicks the editor panel's first component, its check box, on the event dispatch thread and
	 * waits.
	 */
	void click(final Editor e) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Container p = e.getPanel();
				((JCheckBox) p.getComponent(0)).doClick();
			}
		});
	}

	static boolean checked(Editor e) {
		return ((JCheckBox) e.getPanel().getComponent(0)).isSelected();
	}

	void select(DocumentNode n) {
		editor.getSelectionModel().setSelection(new DocumentNode[] { n });
	}

	@Test
	public void theGridEditorChangesTheCanvasThroughUndoableSteps() throws Exception {
		start();
		select(canvas);
		assertTrue(grid.shouldShow());
		click(grid);
		assertTrue(canvas.isGridVisible());
		assertTrue(checked(grid));
		// The test expects a single undo below to take back all three calls named size, back to
		// 10x10.
		grid.setGridSize(new MeasuredDimension2D(20, 20, 0), "size");
		grid.setGridSize(new MeasuredDimension2D(30, 30, 0), "size");
		grid.setGridSize(new MeasuredDimension2D(30, 30, 0), "size");
		grid.setGridColor(Color.red, null);
		// Counting the undos below, this call adds no undo step.
		grid.setGridPermanent(false);
		grid.setAutoAlign(true);
		assertTrue(grid.isAutoalignOn());
		editor.getActionManager().undo(); // snap
		editor.getActionManager().undo(); // colour
		assertEquals(Color.lightGray, canvas.getGridColor());
		editor.getActionManager().undo(); // both sizes
		assertEquals(new MeasuredDimension2D(10, 10, 0), canvas.getGridSize());
		editor.getActionManager().undo();
		// An empty task on the event dispatch thread lets queued check box updates run before it
		// is read.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		assertFalse(canvas.isGridVisible() || checked(grid));
	}

	@Test
	public void theCloseEditorClosesAndOpensTheSelectedShape() throws Exception {
		start();
		// In the example, child 0 is labelled box, child 1 is a closed shape renamed Oval here,
		// and child 2 is a group.
		VisualShape shape = (VisualShape) canvas.getChildAt(1);
		shape.setName("Oval");
		assertEquals("Oval box", shape.getTreeNodeView() + " " + canvas.getChildAt(0).getTreeNodeView()); // the tree's labels
		select(shape);
		assertTrue(close.shouldShow());
		assertTrue(close.isClosed());
		close.updatePanel();
		click(close);
		assertFalse(close.isClosed());
		// Opening the shape leaves it with one path.
		assertEquals(1, shape.getPathCount());
		editor.getActionManager().undo();
		assertTrue(close.isClosed());
		select(canvas.getChildAt(0));
		// setClosed acts on the selection, now child 0, whose first path is then open.
		close.setClosed(false);
		assertFalse(((VisualShape) canvas.getChildAt(0)).isPathClosed(0));
		select(canvas);
		assertFalse(close.shouldShow());
	}

	@Test
	public void theCropEditorSwitchesTheModeAndClipsTheSelectedGroup() throws Exception {
		start();
		VisualGroup group = (VisualGroup) canvas.getChildAt(2);
		select(group);
		assertTrue(crop.shouldShow());
		click(crop);
		assertEquals(VisualCanvasPanel.CROPPING_MODE, frame.getVisualCanvasPanel().getMode());
		assertTrue(crop.isCropping() && crop.hasCropping());
		// Turning cropping on clips the group to a 72x72 polygon at (524, 104).
		assertEquals(new Rectangle2D.Double(524, 104, 72, 72), ((Polygon2D) group.getClipping()).getBounds2D());
		// Returns false when cropping is already on.
		assertFalse(crop.setCropping(true));
		crop.setCropping(null, null);
		assertFalse(crop.hasCropping());
		editor.getActionManager().undo();
		assertTrue(crop.hasCropping());
		// Once undo has brought the clipping back, turning cropping off returns true.
		assertTrue(crop.setCropping(false));
		// With the group's button value set, the crop editor no longer shows and gives no leading
		// image.
		group.setValue("button", Boolean.TRUE);
		assertFalse(crop.shouldShow());
		assertNull(crop.getLeadingImage());
	}
}
