/*
 * Tests the toolbar, its popup button and the rounded XP button look. The toolbar must relay
 * clicks of its own buttons to its listeners and stop once a button is removed; enabling by
 * action, text visibility and the separator kind, which differs when OSTricks.usingMac is set, are
 * checked too. The popup test covers the arrow-widened icon, its scaling for small icons, and a
 * menu that opens right below the button and clears the selection when hidden. The last test
 * samples painted pixels of the XP look in rollover, selected and pressed states.
 */
package com.t4l.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.t4l.OSTricks;
import com.t4l.plaf.windows.RoundedXPButtonUI;

public class ToolbarTest {
	/**
	 * A blank 24 by 24 icon gives every button a known starting icon width of 24.
	 */
	static Action action(String name) {
		AbstractAction a = new AbstractAction(name, new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB))) {
			public void actionPerformed(ActionEvent e) {
			}
		};
		a.putValue(Action.SHORT_DESCRIPTION, name + " tip");
		return a;
	}

	static void onEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void theToolbarRelaysAndControlsItsButtons() throws Exception {
		final Toolbar bar = new Toolbar();
		final Action open = action("Open"), save = action("Save");
		final Vector heard = new Vector();
		bar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				heard.add(((JButton) e.getSource()).getText());
			}
		});
		final JButton[] buttons = new JButton[2];
		final JFrame frame = new JFrame();
		onEDT(new Runnable() {
			public void run() {
				buttons[0] = bar.add(open);
				buttons[1] = bar.add(save);
				frame.getContentPane().add(bar);
				frame.pack();
				frame.setVisible(true);
				// doClick(0) fires at once without the pressed delay; the removed button is
				// clicked to show that the bar no longer relays it.
				buttons[0].doClick(0);
				bar.remove(buttons[1]);
				buttons[1].doClick(0);
			}
		});
		assertTrue(buttons[0] instanceof ToolbarButton);
		assertEquals("[Open]", heard.toString());
		// setEnabled by action returns true only when the bar holds a button for that action, and
		// save's button was removed.
		assertTrue(bar.setEnabled(open, false));
		assertFalse(bar.setEnabled(save, false));
		bar.add(new ToolbarButton(action("Other")));
		// Toggling the whole bar leaves the button disabled by action still off, while the newly
		// added button, now at index 1, is back on.
		bar.setEnabled(false);
		bar.setEnabled(true);
		assertFalse(buttons[0].isEnabled());
		assertTrue(bar.getComponent(1).isEnabled());
		bar.setTextVisible(false);
		assertNull(buttons[0].getText());
		bar.setTextVisible(true);
		assertEquals("Open", buttons[0].getText());
		assertTrue(bar.addToolbarSeparator() instanceof JToolBar.Separator);
		// usingMac is a static flag, so finally resets it to keep it from leaking into other
		// tests.
		OSTricks.usingMac = true;
		try {
			assertFalse(bar.addToolbarSeparator() instanceof JToolBar.Separator);
		} finally {
			OSTricks.usingMac = false;
		}
		frame.dispose();
	}

	@Test
	public void aPopupButtonShowsOneArrowAndItsMenu() throws Exception {
		final ToolbarButton button = new ToolbarButton(action("Shapes"));
		assertEquals(24, button.getIcon().getIconWidth());
		final JPopupMenu menu = new JPopupMenu();
		menu.add(new JMenuItem("Circle"));
		button.setPopupMenu(menu);
		final int width = button.getIcon().getIconWidth();
		// The popup menu widens the icon by 7 pixels for the arrow, so 24 becomes 31.
		assertEquals(24 + 7, width);
		final Toolbar bar = new Toolbar();
		final JFrame frame = new JFrame();
		onEDT(new Runnable() {
			public void run() {
				bar.add(button);
				frame.getContentPane().add(bar);
				frame.pack();
				frame.setVisible(true);
				// The second call must not shrink again: the width becomes round(31 x .66) =
				// round(20.46) = 20 only once.
				bar.setLargeIcon(false);
				bar.setLargeIcon(false);
			}
		});
		assertEquals(Math.round(width * .66f), button.getIcon().getIconWidth());
		// Small icons also get a top margin of 1.
		assertEquals(1, button.getMargin().top);
		onEDT(new Runnable() {
			public void run() {
				bar.setLargeIcon(true);
			}
		});
		onEDT(new Runnable() {
			public void run() {
				// Back at large size the icon is 31 wide again, and the click opens the menu,
				// which appears asynchronously, hence the polling below.
				button.doClick(0);
			}
		});
		assertEquals(width, button.getIcon().getIconWidth());
		for (int i = 0; i < 100 && !menu.isShowing(); i++) Thread.sleep(50);
		assertTrue(menu.isShowing());
		assertTrue(button.isSelected());
		// The menu's top edge sits exactly on the button's bottom edge.
		assertEquals(button.getLocationOnScreen().y + button.getHeight(), menu.getLocationOnScreen().y);
		onEDT(new Runnable() {
			public void run() {
				menu.setVisible(false);
			}
		});
		assertFalse(button.isSelected());
		try {
			// A missing icon resource throws NullPointerException with a message that quotes the
			// path.
			new ToolbarButton("no/such/image.png", "x", "y");
			fail();
		} catch (NullPointerException e) {
			assertEquals("No resource named \"no/such/image.png\" was found.", e.getMessage());
		}
		frame.dispose();
	}

	/**
	 * Paints the button over black, so any pixel the look leaves unpainted stays black.
	 */
	static BufferedImage paint(JButton b) {
		BufferedImage image = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.black);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		b.paint(g);
		g.dispose();
		return image;
	}

	@Test
	public void theXPLookPaintsEachState() {
		JButton b = new JButton("XP");
		b.setUI(new RoundedXPButtonUI());
		JButton plain = new JButton("XP");
		plain.setUI(new javax.swing.plaf.basic.BasicButtonUI());
		// The XP look makes the button one pixel wider than the basic look does.
		assertEquals(plain.getPreferredSize().width + 1, b.getPreferredSize().width);
		b.setSize(60, 30);
		b.setOpaque(false);
		b.setBorderPainted(false);
		b.getModel().setRollover(true);
		// Rollover, selected and pressed each give their own color at the top edge point 30,0, and
		// selected and pressed also differ at the left point 3,15.
		assertEquals(new Color(205, 206, 200).getRGB(), paint(b).getRGB(30, 0));
		b.getModel().setRollover(false);
		b.getModel().setSelected(true);
		BufferedImage selected = paint(b);
		assertEquals(new Color(136, 148, 160).getRGB(), selected.getRGB(30, 0));
		assertEquals(Color.white.getRGB(), selected.getRGB(3, 15));
		b.getModel().setSelected(false);
		b.getModel().setArmed(true);
		b.getModel().setPressed(true);
		BufferedImage pressed = paint(b);
		assertEquals(new Color(156, 157, 152).getRGB(), pressed.getRGB(30, 0));
		assertEquals(new Color(225, 225, 215).getRGB(), pressed.getRGB(3, 15));
	}
}
