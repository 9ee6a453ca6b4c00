/*
 * Drives the slide show duration and transition editors inside a visible example frame, with a
 * shared editing panel docked on its west side and one slide sorter whose settings both editors
 * change. Component changes run on the event thread through invokeAndWait, and their effects are
 * read from the settings object afterward. The duration test needs the frame's mode switched
 * before the editor agrees to show, and it puts the output format back to screen at its end.
 */
package com.t4l.slideshow.editor;

import static org.junit.Assert.*;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.Application;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.doc.swing.EditingPanel;
import com.t4l.prefs.PreferenceManager;
import com.t4l.slideshow.SlideSorter;
import com.t4l.slideshow.VisualCanvasSlideShowSettings;
import com.t4l.transition.BricTransitionRenderer;

import example.Example;

/** The duration and transition editors in the example's frame, in slide mode. */
public class SlideShowEditorsTest {
	/**
	 * Set once on the event thread in start and shared by both tests.
	 */
	static ApplicationFrame frame;
	static EditingPanel editing = new EditingPanel();
	static SlideSorter sorter;
	static VisualCanvasSlideShowSettings settings;

	@BeforeClass
	public static void start() throws Exception {
		new Application.StubApplication("SlideShowEditorsTest");
		PreferenceManager.roaming.clear();
		sorter = new SlideSorter();
		// Both editors get this sorter, so their changes land in this one settings object.
		settings = sorter.getSlideShowSettings();
		// The frame is built and shown on the event thread, and invokeAndWait holds the tests back
		// until it exists.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = Example.createFrame();
				frame.getContentPane().add(editing, BorderLayout.WEST);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}

	static void onEventThread(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void theDurationControlSetsAdvanceAndRepeat() throws Exception {
		final SlideShowDurationEditor editor = new SlideShowDurationEditor(frame, editing, sorter);
		// The editor refuses to show until the frame is in slide mode.
		assertFalse(editor.shouldShow());
		frame.setMode("MDI_APPLICATION_FRAME_SLIDE_MODE");
		assertTrue(editor.shouldShow());
		onEventThread(new Runnable() {
			public void run() {
				editing.showPanel(editor.getPanel(), "duration", "SlideShow.ChangePictures");
				editor.updatePanel();
				// 5000 milliseconds on the slider means a timed advance, shown as five seconds in
				// both the settings and the label.
				editor.durationSlider.setValue(5000);
			}
		});
		assertFalse(settings.isChangingManually());
		assertEquals(5000, settings.getDefaultSlideDurationInMillis());
		assertEquals("After 5 seconds", editor.durationLabel.getText());
		onEventThread(new Runnable() {
			public void run() {
				// Moving the slider to 11000 is expected to mean manual advance, and the click on
				// the repeat box turns looping on.
				editor.durationSlider.setValue(11000);
				editor.repeatCheckBox.doClick();
			}
		});
		assertTrue(settings.isChangingManually());
		assertEquals("Manually", editor.durationLabel.getText());
		assertTrue(settings.isLooping());
		// Under file output the repeat box is hidden, and the update turns manual advance back
		// into a timed one of 10000 milliseconds.
		settings.setOutputFormat(VisualCanvasSlideShowSettings.FILE_OUTPUT_FORMAT);
		onEventThread(new Runnable() {
			public void run() {
				editor.updatePanel();
			}
		});
		assertFalse(editor.repeatCheckBox.isVisible());
		assertEquals(10000, settings.getDefaultSlideDurationInMillis());
		assertFalse(settings.isChangingManually());
		assertEquals("After 10 seconds", editor.durationLabel.getText());
		// Web output hides the editor; screen output is restored afterward for whatever runs next
		// on the shared settings.
		settings.setOutputFormat(VisualCanvasSlideShowSettings.WEB_OUTPUT_FORMAT);
		assertFalse(editor.shouldShow());
		settings.setOutputFormat(VisualCanvasSlideShowSettings.SCREEN_OUTPUT_FORMAT);
	}

	@Test
	public void theTransitionButtonsAndTheDetailedEditorSetTheTransition() throws Exception {
		final SlideShowTransitionEditor editor = new SlideShowTransitionEditor(frame, editing, sorter);
		onEventThread(new Runnable() {
			public void run() {
				editing.showPanel(editor.getPanel(), "transitions", "SlideShow.TransitionEditor");
				// The push button alone sets both the transition name and a left option.
				editor.pushButton.doClick();
			}
		});
		assertSame(BricTransitionRenderer.PUSH, settings.getTransitionName());
		assertEquals("bricTransitions.options.left", settings.getTransitionOption().getKey());
		onEventThread(new Runnable() {
			public void run() {
				editor.updatePanel();
			}
		});
		assertTrue(editor.pushButton.isSelected() && !editor.circleButton.isSelected());
		assertEquals("left", editor.transitionOptionBox.getSelectedItem().toString().toLowerCase());
		assertTrue(editor.simplePreviewPanel.isShowing());
		onEventThread(new Runnable() {
			public void run() {
				editor.editButton.doClick();
				// After the edit button opens the detailed view, the name box and the option box
				// write straight into the settings; index 2 of the split transition's options has
				// the key checked below.
				editor.transitionNameBox.setSelectedItem(BricTransitionRenderer.SPLIT);
				editor.transitionOptionBox.setSelectedIndex(2);
			}
		});
		assertTrue(editor.detailedPreviewPanel.isShowing());
		assertSame(BricTransitionRenderer.SPLIT, settings.getTransitionName());
		assertEquals("bricTransitions.options.verticalIn", settings.getTransitionOption().getKey());
		assertEquals("Blend", editor.transitionNameBox.getItemAt(0).toString());
		java.awt.image.BufferedImage shot = new java.awt.image.BufferedImage(80, 80, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		editor.detailedPreviewPanel.setSize(80, 80);
		// Painting the detailed preview into an 80 by 80 image must leave its center fully opaque.
		editor.detailedPreviewPanel.paint(shot.getGraphics());
		assertTrue((shot.getRGB(40, 40) >>> 24) == 255);
	}
}
