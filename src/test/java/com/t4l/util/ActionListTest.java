/*
 * Checks that ActionList builds actions, menu items, contextual items, toolbar buttons and popups
 * whose text, tips, shortcuts and icons come from keys formed from an action's base key. start
 * chains AppStrings in front of the default Strings bundle and creates one AppActions shared by
 * both tests, before either test runs.
 */
package com.t4l.util;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.awt.EmptyIcon;
import com.t4l.i18n.LocalizedMenuItem;
import com.t4l.swing.ToolbarButton;
import com.t4l.swing.ToolbarWidget;

public class ActionListTest {
	/** The application's own keys, in front of the library's strings. */
	static class AppStrings extends PropertyResourceBundle {
		Locale locale;

		/**
		 * Keys come from the given properties text, and any key missing there is looked up in
		 * parent. getLocale returns the locale passed in, which is the default Strings locale.
		 */
		AppStrings(String keys, ResourceBundle parent, Locale locale) throws IOException {
			super(new StringReader(keys));
			setParent(parent);
			this.locale = locale;
		}

		public Locale getLocale() {
			return locale;
		}
	}

	static class AppActions extends ActionList {
		AppActions(ActionListener l) {
			super(false, l);
		}

		public ImageIcon getPopupArrowIcon() {
			return new EmptyIcon(7, 4);
		}
	}

	static AppActions actions = null;

	@BeforeClass
	public static void start() throws Exception {
		Strings s = Strings.getDefaultStrings();
		s.setResourceBundle(new AppStrings("open=Open\nopenTip=Opens a file\nopenMenu=Open File\nopenShortcut=O\n"
				+ "openButton=Open!\nopenContextual=Open This\nopenPopup=Open in popup\nsave=Save\n",
				s.getResourceBundle(), s.getLocale()));
		actions = new AppActions(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
	}

	@Test
	public void actionsBuildMenusAndButtonsFromKeys() throws Exception {
		// The base key gives the name, and the suffixes Tip, Menu, Shortcut, Button, Contextual
		// and Popup give each control its own text. An icon path that does not load yields an
		// EmptyIcon.
		AbstractAction open = actions.makeAction("open", "images/test.png");
		assertEquals("Open", open.getValue(Action.NAME));
		assertEquals("Opens a file", open.getValue(Action.SHORT_DESCRIPTION));
		assertEquals(24, ((ImageIcon) open.getValue(Action.SMALL_ICON)).getIconWidth());
		AbstractAction save = actions.makeAction("save", "images/missing.png");
		assertTrue(save.getValue(Action.SMALL_ICON) instanceof EmptyIcon);

		LocalizedMenuItem item = actions.makeMenuItem(open, true);
		// Passing true appends "..." to the menu text. openShortcut O becomes VK_O with the
		// shortcut key mask.
		assertEquals("Open File...", item.getText());
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionList.shortcutKeyMask), item.getAccelerator());
		assertNull(item.getIcon());
		// Turning menu icons on updates items that already exist, not only new ones.
		actions.setUsingMenuIcons(true);
		assertNotNull(item.getIcon());
		actions.updateJMenuItem(item);
		assertEquals("Open File...", item.getText());

		JMenuItem contextual = actions.makeContextualMenuItem(open, false);
		assertEquals("Open This", contextual.getText());
		// A contextual item built with false carries no tool tip.
		assertNull(contextual.getToolTipText());

		ToolbarButton button = actions.makeToolbarButton(open, true, false);
		assertEquals("Open!", button.getText());
		assertEquals("Opens a file", button.getToolTipText());
		assertEquals(2, button.getMargin().left);

		ToolbarButton popup = actions.makeToolbarPopup(open, new AbstractAction[] { open, save }, new boolean[] { false, true }, false);
		assertEquals("Open!", popup.getPopupMenu().getLabel());
		assertEquals("Open in popup", ((JMenuItem) popup.getPopupMenu().getComponent(0)).getText());
		assertEquals("Save...", ((JMenuItem) popup.getPopupMenu().getComponent(1)).getText());

		ToolbarWidget widget = actions.makeToolbarWidgetPopup(open, new AbstractAction[] { save }, new boolean[] { false });
		assertEquals(15, widget.getPreferredSize().width);
		assertNotNull(widget.getPopupMenu());
		try {
			// An action built directly, without makeAction, throws IllegalArgumentException here.
			actions.makeToolbarButton(new AbstractAction("x") {
				public void actionPerformed(ActionEvent e) {
				}
			}, false, false);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void contextualTextComesFromTheModulesStrings() throws Exception {
		Strings module = Strings.loadStrings("com.t4l.resources.messages", Locale.ENGLISH, false);
		module.setResourceBundle(new AppStrings("open=Module open\nopenContextual=Module context\n",
				module.getResourceBundle(), module.getLocale()));
		AbstractAction open = actions.makeAction("open", null);
		// The static form reads openContextual from the module strings it is given, so Module
		// context wins over the application's Open This.
		assertEquals("Module context", ActionList.makeContextualMenuItem(open, false, module, "...").getText());
	}
}
