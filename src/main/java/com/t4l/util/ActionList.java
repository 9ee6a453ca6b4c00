package com.t4l.util;

import com.t4l.Application;
import com.t4l.OSTricks;
import com.t4l.Tech4Learning;
import com.t4l.awt.EmptyIcon;
import com.t4l.i18n.LocalizedMenuItem;
import com.t4l.i18n.LocalizedToolbarButton;
import com.t4l.swing.FixedPopupMenu;
import com.t4l.swing.ToolbarButton;
import com.t4l.swing.ToolbarWidget;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * This can/should be extended, to return a set of custom actions
 * to be included in the menu bar, tool bar, and contextual menus.
 * 
 */
public abstract class ActionList {
	/**
	 * Platform menu shortcut modifier (Command on Mac, Ctrl elsewhere); updateJMenuItem adds it to
	 * every accelerator.
	 */
	public static int shortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
	
	private static final String CONTEXTUAL_NAME = "contextual menu item name";
	public static final String RESOURCE_NAME = "resource name";
	
	/** Lock used to synchronize access to the state of this list. */
	protected final Object synchronizationLock = new Object();
	
	/**
	 * Runs during field initialization, before any subclass constructor body, so getPopupArrowIcon
	 * must not depend on subclass fields.
	 */
	public final ImageIcon popupArrow = getPopupArrowIcon();
	public abstract ImageIcon getPopupArrowIcon();
	
	/** suffix appended to certain menu items, whose actions would open a dialog. */
	public final String openDialogSuffix = Strings.getDefaultStrings().get("openDialogSuffix");
	
	boolean  useMenuIcons  = false;
	private Vector registeredActions = new Vector();
	final  ActionListener actionListener;
	
	/**
	 * Every action made later by makeAction forwards to this listener.
	 */
	public ActionList(boolean useMenuIcons,
					  ActionListener actionListener) {
		this.useMenuIcons  = useMenuIcons;
		this.actionListener = actionListener;
		for (int i=0; i<registeredActions.size(); i++) 
			((DefaultAction)registeredActions.get(i)).setActionListener(actionListener);
	}
	
	/**
	 * Create a simple AbstractAction.  After calling this method,
	 * use a custom ActionListener to make the action actually do
	 * something.
	 * @param resourceKey  language-independent resource ID.  This 
	 * provides the MenuItem name, and suffixes like "Tip" and 
	 * "Shortcut" facilitate custom tooltips and keyboard commands.
	 */
	public AbstractAction makeAction(String resourceKey, String iconPath) {
		synchronized (synchronizationLock) {
			DefaultAction result = null;
			String shortDescription = Strings.getDefaultStrings().get(resourceKey);
			ImageIcon icon = null;
			// A null path gives an empty 32x2 icon, so the returned action always has an icon.
			if (iconPath == null) 
				icon = new EmptyIcon(32, 2); // force an empty icon best for text menus and contextual menus.
			else {
				String alternatePath = null;
				if (Application.LOW_RESOLUTION_MODE ||
					OSTricks.usingMac) {
					String pre=""; String post="";
					// Split into directory and file name. "images/open.png" gives
					// "images/smaller/open.png" in low resolution mode, or "images/macopen.png" on
					// Mac; low resolution takes precedence.
					int i = iconPath.lastIndexOf("/");
					if (i==-1) post = iconPath;
					else {
						pre = iconPath.substring(0, i+1);
						post = iconPath.substring( i+1);
					}
					if       (Application.LOW_RESOLUTION_MODE) alternatePath = pre + "smaller/" + post;
					else if (OSTricks.usingMac)  			   alternatePath = pre + "mac" + post;
				}
				// A NullPointerException from the lookup counts as "not found", so the unmodified
				// path is tried next.
				if (alternatePath != null)
					try { icon = Tech4Learning.getIcon(alternatePath); }
					catch (NullPointerException e) { icon = null; }
				if (icon == null) 
					try { icon = Tech4Learning.getIcon(iconPath); }
					catch (NullPointerException e) {icon = null;}
				// Neither path resolved; the empty icon keeps menus aligned instead of failing.
				if (icon == null) {
					System.err.println("The icon path \""+iconPath+"\" didn't link to a valid URL.");
					icon = new EmptyIcon(32,2); // if no icon is found, force an empty icon so that text menus and contextual menus look right.
				}
			}
			if (icon != null) icon.setDescription(shortDescription);
			// The action name is the localized string for resourceKey, or null when no string
			// exists.
			result = new DefaultAction(shortDescription, icon);
			result.setActionListener(actionListener);
			registeredActions.add(result);
			
			// provide a tooltip if one is available.
			String toolTip = Strings.getDefaultStrings().get(resourceKey + "Tip");
			// ShortDescription holds the "Tip" string when there is one, otherwise the name; the
			// icon description stays the name.
			if (toolTip != null) 
				shortDescription = toolTip;
			result.putValue(Action.SHORT_DESCRIPTION, shortDescription);
			
			// provide the resource key to the created action.
			result.putValue(RESOURCE_NAME, resourceKey);
			return result;
		}
	}
	
	
	public String getShortDescription(String resourceKey) {
		return Strings.getDefaultStrings().get(resourceKey);
	}
	
	/**
	 * Maps each menu item to its action's SMALL_ICON. updateJMenuItem fills it and nothing removes
	 * entries, so icons can be switched back on later.
	 */
	public Hashtable menuItemTable = new Hashtable();
	
	/**
	 * Only items passed through updateJMenuItem while their action had a SMALL_ICON are affected.
	 */
	public void setUsingMenuIcons(boolean b){
		synchronized (synchronizationLock) {
			useMenuIcons = b;
			if (useMenuIcons){
				Enumeration e = menuItemTable.keys();
				while (e.hasMoreElements()){
					JMenuItem jmi = (JMenuItem)e.nextElement();
					ImageIcon newIcon = (ImageIcon)menuItemTable.get(jmi);
					jmi.setIcon(newIcon);
				}
			} else {
				Enumeration e = menuItemTable.keys();
				while (e.hasMoreElements()){
					JMenuItem jmi = (JMenuItem)e.nextElement();
					jmi.setIcon(null);
				}
			}
		}
	}
	public boolean isUsingMenuIcons() {
		synchronized (synchronizationLock) { return useMenuIcons; }
	}
	
	/** <p>
	 * Creates a ToolbarButton with a drop-down popup menu, to be used in the toolbar.
	 * </p><p>
	 * The AbstractActions should be created before calling this method.  These AbstractActions
	 * are preferably shared with other JMenuItems or other ToolbarButtons and/or
	 * SmallToolbarButtons.
	 * </p>
	 * @return a ToolbarButton with a drop-down menu, which can be added to the toolbar.
	 */
	public final ToolbarButton makeToolbarPopup(AbstractAction button, AbstractAction[] items, boolean opensDialog[], boolean smallButton) {
		// Same as the five-argument form with minimizeInSmallScreenMode false.
		return makeToolbarPopup(button, items, opensDialog, smallButton, false);
	}
	/**
	 * @param button  the initial action for the user when the toolbarbutton is pressed,
	 * or the arrow is pressed but the popup menu is suppressed.
	 * @param items  the list of actions and names appearing in a given menu.
	 * @param opensDialog  a parallel list to "items", of booleans indicating whether the action leads to a dialog.
	 * @param smallButton  boolean indicating whether to use a small button or a regular button.
	 */
	public ToolbarButton makeToolbarPopup(AbstractAction button, AbstractAction[] items, boolean[] opensDialog, boolean smallButton, boolean minimizeInSmallScreenMode) {
		synchronized (synchronizationLock) {
			ToolbarButton main = makeToolbarButton(button, smallButton, false, minimizeInSmallScreenMode);
			// The popup takes its name from the main button.
			JPopupMenu popupMenu = new FixedPopupMenu(main.getName());
			JMenuItem[] menuItems = new JMenuItem[items.length];
			for (int i=0; i<menuItems.length; i++){
				String resourceKey = (String)items[i].getValue(RESOURCE_NAME);
				menuItems[i] = new LocalizedMenuItem(items[i], Strings.getDefaultStrings(), resourceKey);
				// On Windows, text antialiasing and fractional metrics are turned off for these
				// items' text only, and the look-and-feel menu font is applied.
				if (OSTricks.usingWindows) {
					menuItems[i].setUI(new BasicMenuItemUI() {
										   protected void paintText(Graphics g, JMenuItem menuItem, Rectangle textRect, String text) {
											   ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
											   ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
											   super.paintText(g, menuItem, textRect, text);
										   }
									   });
					menuItems[i].setFont(UIManager.getFont("Menu.font"));
				}
				// A "Popup" string overrides the item's text inside toolbar popups only.
				if (resourceKey != null) {
					String name = Strings.getDefaultStrings().get(resourceKey + "Popup");
					if (name != null) 
						menuItems[i].setText(name);
				}
				
				// provide a tooltip if one is available.
				String toolTip = Strings.getDefaultStrings().get(resourceKey + "Tip");
				if (toolTip == null)
					toolTip = (String)items[i].getValue(Action.SHORT_DESCRIPTION);
				menuItems[i].setToolTipText(toolTip);
				
				// append the opensDialog string, if necessary
				if (opensDialog[i]) {
					String name = menuItems[i].getText();
					if (!name.endsWith(openDialogSuffix))
						name = name + openDialogSuffix;
					menuItems[i].setText(name);
				}
				popupMenu.add(menuItems[i]);
			}
			main.setPopupMenu(popupMenu);
			return main;
		}
	}

	/**
	 * Creates a simple toolbar button, using the supplied action and resource key.  This
	 * method is best used when you want multiple toolbar buttons associated with
	 * the same ActionList and resource name.
	 * @param smallButton  toggles the margins between large and small.
	 */
	public final ToolbarButton makeToolbarButton(AbstractAction action, boolean smallButton, boolean toggle) { 
		return makeToolbarButton(action, smallButton, toggle, false); 
	}
	public ToolbarButton makeToolbarButton(AbstractAction action, boolean smallButton, boolean toggle, boolean minimizeInSmallScreenMode) {
		// Top margin is 5 for regular buttons and 2 for small ones.
		int topMargin = 5;
		if (smallButton)
			topMargin = 2;
		return makeToolbarButton(action, toggle, topMargin, minimizeInSmallScreenMode);
	}
	public ToolbarButton makeToolbarButton(AbstractAction action, boolean toggle, int topMargin, boolean minimizeInSmallScreenMode) { 
		synchronized (synchronizationLock) {
			String resourceKey = (String)action.getValue(RESOURCE_NAME);
			ToolbarButton b = new LocalizedToolbarButton(action, topMargin, false, toggle, minimizeInSmallScreenMode, Strings.getDefaultStrings(), resourceKey);
			// A missing key throws IllegalArgumentException; actions from makeAction always carry
			// one.
			if (resourceKey == null)
				throw new IllegalArgumentException("Could not create a ToolbarButton with the AbstractAction provided: there was no resource key available.");
			
			// provide a button name if one is available.
			String buttonName = Strings.getDefaultStrings().get(resourceKey + "Button");
			// Label lookup order is "Button", then "Menu", then the bare key.
			if (buttonName == null)
				buttonName = Strings.getDefaultStrings().get(resourceKey + "Menu");
			if (buttonName == null)
				buttonName = Strings.getDefaultStrings().get(resourceKey);
			b.setText(buttonName);
			
			// provide a tooltip if one is available.
			String toolTip = Strings.getDefaultStrings().get(resourceKey + "Tip");
			if (toolTip == null)
				toolTip = (String)action.getValue(Action.SHORT_DESCRIPTION);
			b.setToolTipText(toolTip);
			return b;
		}
	}
	
	
	public ToolbarWidget makeToolbarWidgetPopup(AbstractAction button, AbstractAction[] items, boolean opensDialog[]) {
		synchronized (synchronizationLock) {
			ToolbarWidget main = makeToolbarWidgetButton(button, false);
			JPopupMenu popupMenu = new FixedPopupMenu(main.getName());
			JMenuItem menuItems[]= new JMenuItem[items.length];
			for (int i=0; i<menuItems.length; i++){
				menuItems[i] = new JMenuItem(items[i]);
				String resourceKey = (String)items[i].getValue(RESOURCE_NAME);
				if (resourceKey != null) {
					String name = Strings.getDefaultStrings().get(resourceKey + "Popup");
					if (name != null) 
						menuItems[i].setText(name);
				}
				if (opensDialog[i]) {
					String name = menuItems[i].getText();
					name = name + openDialogSuffix;
					menuItems[i].setText(name);
				}
				popupMenu.add(menuItems[i]);
			}
			main.setPopupMenu(popupMenu);
			return main;
		}
	}
	
	/**
	 * Creates a simple ToolbarWidget, using the supplied action and resource key.  This
	 * method is best used when you want multiple toolbar buttons associated with
	 * the same ActionList and resource name.
	 * @param smallButton  currently unused.
	 */
	public ToolbarWidget makeToolbarWidgetButton(AbstractAction action, boolean smallButton) { 
		synchronized (synchronizationLock) {
			String resourceKey = (String)action.getValue(RESOURCE_NAME);
			ToolbarWidget b = new ToolbarWidget(action, 15, 15);
			if (resourceKey == null)
				throw new IllegalArgumentException("Could not create a ToolbarButton with the AbstractAction provided: there was no resource key available.");
			
			// provide a button name if one is available.
			String buttonName = Strings.getDefaultStrings().get(resourceKey + "Button");
			if (buttonName == null)
				buttonName = Strings.getDefaultStrings().get(resourceKey + "Menu");
			if (buttonName == null)
				buttonName = Strings.getDefaultStrings().get(resourceKey);
			b.setText(buttonName);
			
			// Only the action's ShortDescription is used; no "Tip" lookup here.
			String toolTip = (String)action.getValue(Action.SHORT_DESCRIPTION);
			b.setToolTipText(toolTip);
			return b;
		}
	}
	
	/**
	 * The "Contextual" string replaces the action name when present; the dialog suffix is appended
	 * after either.
	 */
	public String getContextualMenuItemName(Action action, boolean opensDialog) {
		String resourceKey = (String)action.getValue(RESOURCE_NAME);
		String name = (String) action.getValue(AbstractAction.NAME);
		String contextualMenuString = Strings.getDefaultStrings().get(resourceKey + "Contextual");
		if (contextualMenuString != null) 
			name = contextualMenuString;
		if (opensDialog)
			name = name + openDialogSuffix;
		return name;
	}
	
	/**
	 * Creates a simple JMenuItem, using the supplied action and resource key.  This
	 * method is meant to be used for context menus.
	 * Translatable strings use the resource key with the suffix "Contextual".
	 */
	public JMenuItem makeContextualMenuItem(Action action, boolean opensDialog) { 
		synchronized (synchronizationLock) {
			return makeContextualMenuItem(action, opensDialog, Strings.getDefaultStrings(), openDialogSuffix);
		}
	}
	
	/**
	 * Static so it can be used without an instance. Null text or name becomes "Untitled"; tooltip
	 * and icon are cleared so context menus show text only.
	 */
	public static JMenuItem makeContextualMenuItem(Action action, boolean opensDialog, Strings strings, String openDialogSuffix) { 
		JMenuItem b = new LocalizedMenuItem(action, strings, (String)action.getValue(RESOURCE_NAME));
		
		String resourceKey = (String)action.getValue(RESOURCE_NAME);
		if (b.getText() == null)
			b.setText("Untitled");
		if (b.getName() == null)
			b.setName("Untitled");
		b.setToolTipText(null);
		b.setIcon(null);
		String contextualMenuString = strings.get(resourceKey + "Contextual");
		if (contextualMenuString != null) 
			b.setText(contextualMenuString);
		if (opensDialog) {
			String name = b.getText();
			name = name + openDialogSuffix;
			b.setText(name);
		}
		return b;
	}
	
	
	/**
	 * The property opensDialog = new Boolean(opensDialog) will be automatically added
	 * to the action so the JMenuItem can be updated later with the updateJMenuItem method.
	 */
	public LocalizedMenuItem makeMenuItem(Action action, boolean opensDialog) { 
		synchronized (synchronizationLock) {
			LocalizedMenuItem result = new LocalizedMenuItem(action, Strings.getDefaultStrings(), (String)action.getValue(RESOURCE_NAME)); 
			// Stored on the action, so every item sharing it shows the suffix whenever
			// updateJMenuItem runs.
			action.putValue("opensDialog", new Boolean(opensDialog));
			updateJMenuItem(result);
			return result;
		}
	}
	
	
	
	/**
	 * @param item  you can pass in a JMenuItem or another
	 * type of menu item (e.g. JCheckBoxMenuItem) if it has
	 * an Action.  This other kind of menu item
	 * sometimes gives a checked state to the menu item, which can
	 * be changed by the user.	If created with an Action, and then 
	 * this method is called, the resourceKey string in the
	 * action will determine the displayed text, icon,
	 * and keyboard shortcut, if there is such a resource/default string
	 */
	public void updateJMenuItem(JMenuItem item) {
		item.getText();
		Action action = item.getAction();
		// Items without an action are left unchanged.
		if (action==null) return;
		
		// update Item with information from action
		item.setToolTipText(null);
		
		String resourceKey = (String)action.getValue(RESOURCE_NAME);
		if (item.getText() == null)
			item.setText("Untitled");
		if (item.getName() == null)
			item.setName("Untitled");
		
		// The icon is recorded even when menu icons are off, so setUsingMenuIcons(true) can
		// restore it.
		if (action.getValue(DefaultAction.SMALL_ICON) != null)
			menuItemTable.put(item, action.getValue(DefaultAction.SMALL_ICON));
		if (!useMenuIcons) 
			item.setIcon(null);
		// Format is a key character, optionally preceded by "*" and optionally followed by more
		// characters. "S" gives modifier+S; "*S+" gives modifier+Shift+S. An empty string throws
		// StringIndexOutOfBoundsException.
		String shortcutString = Strings.getDefaultStrings().get(resourceKey + "Shortcut");
		if (shortcutString != null){
			if (shortcutString != null) {
				int keyIndex = 0;	//	find the index of the letter.
				if (shortcutString.charAt(0) == '*') keyIndex++;
				char shortcutKey = shortcutString.charAt(keyIndex);
				KeyStroke ks = KeyStroke.getKeyStroke( shortcutKey+ "");
				// A mnemonic is set only on Windows and Linux, and only when the character parses
				// as a KeyStroke.
				if (OSTricks.usingWindows || OSTricks.usingLinux) // set mnemonics for windows/linux menu items
					if (ks != null){
						int keyCode = ks.getKeyCode();
						item.setMnemonic(keyCode);
					}
				
				// Set the accelerator with a command or ctrl, plus shift if more characters follow the key.
				int extraMask = 0;
				if (shortcutString.length() > keyIndex+1)
					extraMask = InputEvent.SHIFT_MASK;
				// The char is passed as a virtual key code, which matches the VK_ constants for
				// uppercase A–Z and digits 0–9.
				item.setAccelerator(KeyStroke.getKeyStroke(shortcutKey,
															shortcutKeyMask+extraMask));
				
			}
		}
		// Text comes from "Menu", then the bare key; if neither exists the current text stays.
		String nameString = Strings.getDefaultStrings().get(resourceKey + "Menu");
		if (nameString == null)
			nameString = Strings.getDefaultStrings().get(resourceKey);
		if (nameString != null) {
			item.setText(nameString);
		}
		
		// append the opensDialog string, if necessary
		if (action.getValue("opensDialog") != null && ((Boolean)action.getValue("opensDialog")).booleanValue()) {
			String name = item.getText();
			// updateJMenuItem may run again on the same item, so the suffix is added only once.
			if (!name.endsWith(openDialogSuffix)) {
				name = name + openDialogSuffix;
				item.setText(name);
			}
		}
	}
}
