/*
 * Builds a CompoundObjectEditor from three Part editors, one of them without a panel. It checks
 * that the editor stacks the panels that exist and passes updates and locale changes to its parts.
 * It also checks that it shows only the parts whose flag is set.
 */
package com.t4l.editor;

import static org.junit.Assert.*;

import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.t4l.doc.SelectionModel;

public class CompoundObjectEditorTest {
	/** An editor with a panel (or none) that shows when told to and records its calls. */
	static class Part extends Editor {
		/**
		 * Null for a part built without a panel.
		 */
		JPanel panel;
		boolean show;
		String did = "";

		Part(SelectionModel s, boolean hasPanel) {
			super(s);
			if (hasPanel) {
				panel = new JPanel();
				panel.add(new JLabel("part"));
			}
		}
		public JPanel getPanel() { return panel; }
		public void updatePanel() { did += "update "; }
		/**
		 * shouldShow and acceptsObject both follow this flag.
		 */
		public boolean shouldShow() { return show; }
		public boolean acceptsObject(Object o) { return show; }
		public void updateEditorLocale(Locale l) { did += l + " "; }
	}

	@Test
	public void stacksThePanelsOfItsEditorsAndShowsThoseThatApply() throws Exception {
		SelectionModel s = new SelectionModel();
		final Part a = new Part(s, true), b = new Part(s, false), c = new Part(s, true);
		final CompoundObjectEditor editor = new CompoundObjectEditor(a, b, c);
		// Only a and c have panels.
		assertEquals(2, editor.getPanel().getComponentCount());
		editor.updatePanel();
		editor.updateEditorLocale(Locale.FRENCH);
		assertEquals("update fr ", b.did);
		assertFalse(editor.shouldShow());
		// With no part applying, the first call returns true and hides the panel; calling again
		// returns false.
		assertTrue(editor.showForObject());
		assertFalse(editor.getPanel().isVisible());
		assertFalse(editor.showForObject());
		c.show = true;
		assertTrue(editor.acceptsObject(null));
		assertTrue(editor.showForObject());
		// Only c's panel shows, since a's flag is still false.
		assertTrue(editor.getPanel().isVisible() && c.getPanel().isVisible() && !a.getPanel().isVisible());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				frame.getContentPane().add(editor.getPanel());
				frame.pack();
				frame.setVisible(true);
				assertTrue(c.getPanel().isShowing());
				frame.dispose();
			}
		});
	}
}
