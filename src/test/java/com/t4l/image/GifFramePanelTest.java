/*
 * Checks the GIF palette panel: settings are read and saved under a name prefix, the color slider
 * moves in steps of 4, the label follows the gray choice, and the basic palette disables the color
 * count.
 */
package com.t4l.image;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.Application;
import com.t4l.prefs.PreferenceManager;

public class GifFramePanelTest {
	@BeforeClass
	public static void start() {
		new Application.StubApplication("GifFramePanelTest");
		PreferenceManager.roaming.clear();
	}

	@Test
	public void thePaletteOptionsAreShownAndStoredUnderTheirName() {
		GifFramePanel panel = new GifFramePanel();
		panel.setSettings("still");
		assertTrue(panel.optimized.isSelected());
		assertEquals("Colors: (256) ", panel.colorLabel.getText());
		panel.colorSlider.setValue(63);
		assertEquals(64, panel.colorSlider.getValue()); // steps of 4
		panel.grays.doClick();
		assertEquals("Grays: (64) ", panel.colorLabel.getText());
		panel.basic.doClick();
		assertFalse(panel.colorSlider.isEnabled() || panel.colorLabel.isEnabled());
		panel.diffusion.setSelected(true);
		assertTrue(panel.isDirty() && panel.save());
		// Values are saved under still.gifFrameExport., and a new panel with the same name
		// restores them.
		assertEquals(64, PreferenceManager.roaming.getInt("still.gifFrameExport.colors", 0));
		assertTrue(PreferenceManager.roaming.getBoolean("still.gifFrameExport.basic", false));
		GifFramePanel again = new GifFramePanel();
		again.setSettings("still");
		assertTrue(again.basic.isSelected() && again.diffusion.isSelected());
	}
}
