/*
 * Exercises slide show theming and settings. The first test builds a one-page theme in memory:
 * boxes drawn under the slide, a slot marked as the picture area, a box drawn over it, and a box
 * marked as a button that must not appear. It renders a slide into that page, saves the rendered
 * layers into the theme document and renders again. The second test checks which setter calls fire
 * property change events, how a batch between startPropertyChanges and stopPropertyChanges is
 * reported, and that the values persist in preferences.
 */
package com.t4l.slideshow;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.Application;
import com.t4l.prefs.PreferenceManager;
import com.t4l.transition.BricTransitionRenderer;
import com.t4l.transition.TransitionOption;
import com.t4l.tree.DocumentNode;
import com.t4l.util.Strings;
import com.t4l.visual.VisualBox;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;

public class SlideShowTest {
	@BeforeClass
	public static void start() {
		new Application.StubApplication("SlideShowTest");
		// Clearing roaming preferences first keeps values from earlier runs out of the settings
		// read back in the second test.
		PreferenceManager.roaming.clear();
	}

	static VisualBox box(double x, double y, double w, double h, Color c) {
		VisualBox b = new VisualBox(new Rectangle2D.Double(x, y, w, h));
		b.setFill(c);
		return b;
	}

	static void add(DocumentNode parent, DocumentNode[] children) {
		parent.addAll(-1, Arrays.asList(children));
	}

	@Test
	public void aSlideIsShownInItsThemesPageBetweenTheLayers() throws Exception {
		VisualCanvasGroup theme = new VisualCanvasGroup();
		VisualCanvas page = new VisualCanvas();
		page.setValue("width", new Integer(400));
		page.setValue("height", new Integer(300));
		page.setValue("page", "title");
		VisualBox slot = box(100, 100, 200, 150, Color.gray), button = box(0, 280, 20, 20, Color.magenta);
		slot.setValue("picture", Boolean.TRUE);
		button.setValue("button", Boolean.TRUE);
		add(page, new DocumentNode[] { box(0, 0, 150, 150, Color.red), slot, box(250, 200, 100, 100, Color.blue), button });
		add(theme, new DocumentNode[] { page });
		theme.setTransientValue("checksum", new Long(42));
		SlideShowThemeReader reader = new SlideShowThemeReader("/themes/plain.theme", theme);

		VisualCanvas slide = new VisualCanvas();
		slide.setValue("fill", Color.green);
		// The result is 200 pixels wide, half the 400 pixel page, so each box lands at half its
		// coordinates: the slot at 100,100 becomes 50,50 to 150,125, which holds the sampled point
		// 100,75.
		BufferedImage out = new SlideShowTheme(reader).getImage(slide, "title", 100, 75, 200, 150, 0);
		assertEquals(200, out.getWidth());
		assertEquals(Color.red.getRGB(), out.getRGB(20, 20)); // underlay
		assertEquals(Color.green.getRGB(), out.getRGB(100, 75)); // the slide in the slot
		assertEquals(Color.blue.getRGB(), out.getRGB(140, 110)); // overlay over the slide
		// The button box at 0,280 scales to 0,140 through 10,150, so pixel 5,145 would be magenta
		// if the button were drawn.
		assertEquals(Color.white.getRGB(), out.getRGB(5, 145)); // no button

		SlideShowTheme saved = new SlideShowTheme(reader);
		saved.getImage(slide, "title", 100, 75, 200, 150, 0);
		saved.saveToDocument();
		// The saved key joins a prefix, the CRC32 of the lower-cased theme path, the page name, a
		// zero and the layer name.
		assertTrue(theme.getValue("themeview-" + crc("/themes/plain.theme") + "-title-0-overlay") != null);
		slide.setValue("fill", Color.yellow);
		// A fresh theme object rendered after the slide turned yellow must show the new slide
		// color, with the overlay still on top.
		BufferedImage again = new SlideShowTheme(reader).getImage(slide, "title", 100, 75, 200, 150, 0);
		assertEquals(Color.yellow.getRGB(), again.getRGB(100, 75));
		assertEquals(Color.blue.getRGB(), again.getRGB(140, 110));
	}

	/**
	 * Lower-cases the path before hashing, as the key checked above expects.
	 */
	static long crc(String s) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(s.toLowerCase().getBytes());
		return crc.getValue();
	}

	@Test
	public void theSettingsFireTheirChangesAndKeepThemInPreferences() {
		VisualCanvasSlideShowSettings s = new VisualCanvasSlideShowSettings("show");
		final Vector events = new Vector();
		s.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				events.add(e.getPropertyName() + "=" + e.getNewValue());
			}
		});
		final float[] heard = new float[1];
		final VisualCanvasSlideShowSettings settings = s;
		s.addPropertyChangeListener(VisualCanvasSlideShowSettings.BACKGROUND_SOUND_VOLUME, new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				heard[0] = settings.getBackgroundSoundVolume();
			}
		});
		s.setOutputFormat(VisualCanvasSlideShowSettings.FILE_OUTPUT_FORMAT);
		// Setting the same format again fires nothing, which is why the expected list holds one
		// OUTPUT_FORMAT entry.
		s.setOutputFormat(VisualCanvasSlideShowSettings.FILE_OUTPUT_FORMAT);
		s.setTransitionName(BricTransitionRenderer.PUSH);
		s.setTransitionOption(new TransitionOption(Strings.getDefaultStrings(), "bricTransitions.options.left"));
		s.setBackgroundSoundVolume(.5f);
		// The property-specific listener already reads the new volume from the settings when it is
		// called.
		assertEquals(.5f, heard[0], 0);
		// Changes between start and stop are reported as one MULTIPLE event with a null new value
		// instead of one event per property.
		s.startPropertyChanges();
		s.setLooping(true);
		s.setDefaultSlideDurationInSecs(5);
		s.stopPropertyChanges();
		assertEquals("[OUTPUT_FORMAT=1, TRANSITION_NAME=Push, TRANSITION_OPTION=Left, BACKGROUND_SOUND_VOLUME=0.5, MULTIPLE=null]", events.toString());

		// A new settings object, whose name differs only by a trailing dot, reads back every value
		// set above from preferences.
		VisualCanvasSlideShowSettings back = new VisualCanvasSlideShowSettings("show.");
		assertSame(BricTransitionRenderer.PUSH, back.getTransitionName());
		assertEquals("bricTransitions.options.left", back.getTransitionOption().getKey());
		assertEquals(5000, back.getDefaultSlideDurationInMillis());
		assertTrue(back.isLooping());
		assertEquals(.5f, back.getBackgroundSoundVolume(), 0);
	}
}
