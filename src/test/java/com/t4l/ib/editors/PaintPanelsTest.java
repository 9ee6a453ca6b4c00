/*
 * Tests the brush, clone and effects tool panels on one shared example frame, whose picture is
 * selected before any test runs. Each test switches the canvas panel to its tool's mode and checks
 * the panel shows only in that mode. It then puts the panel in its own window, changes the
 * controls on the event thread and reads back the values the panel wrote to the roaming
 * preferences, which were cleared at start.
 */
package com.t4l.ib.editors;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.Application;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.ib.ImageBlenderPreview;
import com.t4l.ib.painttools.Clone;
import com.t4l.ib.painttools.Effects;
import com.t4l.prefs.PreferenceManager;
import com.t4l.tree.DocumentNode;
import com.t4l.util.ColorObservable;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualImage;

import example.Example;

/** The brush, clone and effects panels on the example's frame, with its picture selected. */
public class PaintPanelsTest {
	/**
	 * Shared by all tests; its mode stays as the last test set it, so each test sets its own mode.
	 */
	static ApplicationFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		// A stub application and cleared preferences make the defaults checked below the starting
		// values.
		new Application.StubApplication("PaintPanelsTest");
		PreferenceManager.roaming.clear();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = Example.createFrame();
				frame.pack();
				frame.setVisible(true);
			}
		});
		VisualCanvas canvas = (VisualCanvas) frame.getDocumentEditor().get("VisualCanvas", null);
		// Selects the picture child of the canvas; if there are several pictures, the last one
		// stays selected.
		for (int i = 0; i < canvas.getChildCount(); i++) {
			if (canvas.getChildAt(i) instanceof VisualImage)
				frame.getSelectionModel().setSelection(new DocumentNode[] { canvas.getChildAt(i) });
		}
	}

	static JFrame show(final JPanel panel) throws Exception {
		// The one-element array lets the runnable hand the window back to the calling thread.
		final JFrame[] w = new JFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				w[0] = new JFrame();
				w[0].getContentPane().add(panel);
				w[0].setSize(260, 420);
				w[0].setVisible(true);
			}
		});
		return w[0];
	}

	static void onEventThread(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void theBrushPanelKeepsItsSettingsInPreferences() throws Exception {
		final IBBrushPainterEditor editor = new IBBrushPainterEditor(frame);
		assertFalse(editor.shouldShow());
		frame.getVisualCanvasPanel().setMode(ImageBlenderPreview.BRUSH_MODE);
		assertTrue(editor.shouldShow());
		show(editor.getPanel());
		// Waits up to five seconds, 100 tries of 50 ms, for the panel to finish init and select a
		// brush.
		for (int i = 0; i < 100 && (!editor.init || editor.list.getSelectedIndex() < 0); i++) Thread.sleep(50);
		assertEquals("Round", ((javax.swing.JLabel) editor.list.getSelectedValue()).getName()); // the default brush
		onEventThread(new Runnable() {
			public void run() {
				editor.list.setSelectedIndex(editor.list.getModel().getSize() - 1); // the last by name
				editor.list.setValueIsAdjusting(false); // as the mouse is released
				editor.threedButton.doClick();
				editor.size.setFloatValue(.5f);
				frame.getVisualCanvasPanel().putClientProperty("magnification", new Double(2));
			}
		});
		// The last brush by name is Star; the 3D button is stored as true and disables softness.
		assertEquals("Star", PreferenceManager.roaming.getString("brush_type", null));
		assertTrue(PreferenceManager.roaming.getBoolean("brush_3D", false));
		assertFalse(editor.softness.isEnabled());
		assertEquals(.5f, PreferenceManager.roaming.getFloat("abstract_brush_size", 0), 1e-6);
		float diameter = editor.brushPreview.getDiameter();
		assertTrue(diameter > 20);
		// brush_size is half of the scaled diameter plus one: with a diameter of 40, 0.5 times 40
		// is 20, plus 1 is 21, and halved is 10.5.
		assertEquals((.5f * diameter + 1) / 2, PreferenceManager.roaming.getFloat("brush_size", 0), 1e-3);
		onEventThread(new Runnable() {
			public void run() {
				editor.flatButton.doClick();
				editor.softness.setFloatValue(30);
			}
		});
		assertFalse(PreferenceManager.roaming.getBoolean("brush_3D", true));
		// The softness value 30 is stored divided by 100, as 0.3.
		assertEquals(.3f, PreferenceManager.roaming.getFloat("brush_softness", 0), 1e-3);
		// Makes the current paint a gradient, so the preview must paint with a paint that is not a
		// Color.
		ColorObservable.immediate = new ColorObservable() { { color = new GradientPaint(0, 0, Color.red, 9, 9, Color.blue); } };
		editor.brushPreview.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB).createGraphics()); // a paint that is not a Color
	}

	@Test
	public void theClonePanelKeepsItsSizeAndSoftness() throws Exception {
		final IBCloneEditor editor = new IBCloneEditor(frame);
		frame.getVisualCanvasPanel().setMode(ImageBlenderPreview.CLONE_MODE);
		assertTrue(editor.shouldShow());
		show(editor.getPanel());
		// Clone size starts at 100 and is stored as set, while softness 40 is stored as 0.4.
		assertEquals(100, editor.size.getFloatValue(), 0);
		onEventThread(new Runnable() {
			public void run() {
				editor.size.setFloatValue(150);
				editor.softness.setFloatValue(40);
			}
		});
		assertEquals(150, PreferenceManager.roaming.getFloat(Clone.clone_size, 0), 0);
		assertEquals(.4f, PreferenceManager.roaming.getFloat(Clone.clone_softness, 0), 1e-3);
		frame.getVisualCanvasPanel().setMode(ImageBlenderPreview.EFFECTS_MODE);
		// In effects mode the clone panel is not shown.
		assertFalse(editor.shouldShow());
	}

	@Test
	public void theEffectsPanelKeepsItsEffectSizeAndSoftness() throws Exception {
		final IBEffectsPainterEditor editor = new IBEffectsPainterEditor(frame);
		frame.getVisualCanvasPanel().setMode(ImageBlenderPreview.EFFECTS_MODE);
		assertTrue(editor.shouldShow());
		show(editor.getPanel());
		assertEquals(80, editor.softness.getFloatValue(), 0);
		onEventThread(new Runnable() {
			public void run() {
				editor.effectList.setSelectionInterval(2, 2);
				editor.size.setFloatValue(60);
				editor.softness.setFloatValue(20);
			}
		});
		// Selecting row 2 stores the type at index 2 of Effects.getAllTypes; size is stored as 60,
		// and softness 20 becomes 0.2.
		assertEquals(Effects.getAllTypes()[2], PreferenceManager.roaming.getInt(Effects.effects_type, -1));
		assertEquals(60, PreferenceManager.roaming.getFloat(Effects.effects_size, 0), 0);
		assertEquals(.2f, PreferenceManager.roaming.getFloat(Effects.effects_softness, 0), 1e-3);
	}
}
