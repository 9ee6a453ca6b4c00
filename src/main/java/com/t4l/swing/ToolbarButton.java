package com.t4l.swing;

import com.t4l.Application;
import com.t4l.OSTricks;
import com.t4l.Tech4Learning;
import com.t4l.awt.ComponentIndicator;
import com.t4l.awt.CompositeIcon;
import com.t4l.i18n.LocalizedButton;
import com.t4l.plaf.AbstractButtonUI;
import com.t4l.plaf.mac.SquareButtonUI;
import com.t4l.plaf.windows.RoundedXPButtonUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A button that manages its own text and icon. Text can be hidden while still remembered, and
 * icons are scaled and combined with a popup arrow when a popup menu is attached.
 */
public class ToolbarButton extends LocalizedButton {

	// This will keep the original icon passed into this button in case it is ever reset.
	private Icon originalIcon;

	/**
	 * Since we are managing the text and icons ourselves, we have to keep track of whether to put
	 * text on the buttons or not manually. Specifically when small screen resolutions occur
	 * All of these are only valid if buttonScale is also true (scaling is enabled)
	 */
	private boolean buttonScale = true;
	private boolean showText = true;
	private String originalText; // Keep track of this as we reset the text based on size of icons

	public float selectedShadow = .5f;
	public float focusedShadow = .4f;
	public float indicatedShadow = .3f;

	private boolean borderAlwaysPainted = false;

	private JPopupMenu popupMenu;
	private ComponentIndicator rollover;

	public final static int defaultInset = 5;
	private int originalInsets;

	/**
	 * Small icons are drawn at two thirds size, so a 24 pixel icon becomes about 16.
	 */
	public void setLargeIcon(boolean large) {
		if (large) {
			setIconScale(1.0f);
		} else {
			setIconScale(.66f);
		}
	}

	public ToolbarButton(Action action) {
		this(action, defaultInset, false, false);
	}

	public ToolbarButton(Action action, int inset, boolean borderAlwaysPainted, boolean toggle) {
		this(action, inset, borderAlwaysPainted, toggle, false);
	}
	/**
	 * @param inset The inset of the button (between icon and outside edge of button)
	 * @param toggle if true, the button will be a toggle button model
	 * @param minimizeInSmallScreenMode : set to true if you want the button to be smaller and have no text on it in low resolution mode.
	 */
	public ToolbarButton(Action action, int inset, boolean borderAlwaysPainted, boolean toggle, boolean minimizeInSmallScreenMode) {
		super(action);
		// The action must be non-null, and its name, icon and description must be a String, an
		// Icon and a String, or the casts throw.
		initialize((String)action.getValue(Action.NAME),
		(Icon)action.getValue(Action.SMALL_ICON),
			(String)action.getValue(Action.SHORT_DESCRIPTION),
			inset, borderAlwaysPainted, toggle, minimizeInSmallScreenMode);
	}

	public ToolbarButton(String imageFile, String text, String tip) {
		this(imageFile, text, tip, defaultInset, false, false);
	}

	public ToolbarButton(String imageFile, String text, String tip, int inset, boolean borderAlwaysPainted, boolean toggle) {
		// Get the image, ask Tech4Learning for it if it is not a class resource
		ImageIcon icon = null;
		// A null or empty file name gives a button with no icon. If the name is not a class
		// resource, any failure from Tech4Learning.getIcon is reported as a NullPointerException
		// naming the file.
		if (imageFile != null && imageFile.length() > 0) {
			URL url = getClass().getResource(imageFile);
			if (url == null) {
				try {
					icon = Tech4Learning.getIcon(imageFile);
				} catch (Throwable t) {
					throw new NullPointerException("No resource named \"" + imageFile + "\" was found.");
				}
			} else {
				icon = new ImageIcon(url);
			}
		}
		initialize(text,
			icon,
			tip,
			inset,
			borderAlwaysPainted,
			toggle,
			false);
	}

	public ToolbarButton(Icon icon, String tip) {
		this(icon, null, tip);
	}

	public ToolbarButton(Icon icon, String text, String tip) {
		this(icon, text, tip, defaultInset, false, false);
	}

	public ToolbarButton(Icon icon, String text, String tip, int inset, boolean borderAlwaysPainted, boolean toggle) {
		initialize(text, icon, tip, inset, borderAlwaysPainted, toggle, false);
	}

	private void initialize(String text, Icon icon, String tip, int inset, boolean borderAlwaysPainted, boolean toggle, boolean minimizeForSmallScreens) {
		// These flags are reset first because setText below consults them.
		showText = true;
		buttonScale = true;

		setRequestFocusEnabled(false);

		// A minimized button gets zero inset and never shows text, because setText only displays
		// text while both flags are true.
		if (minimizeForSmallScreens && Application.LOW_RESOLUTION_MODE) {

			// We run in low resolution mode - drop the text
			setTextVisible(false);
			// Scale the buttons smaller / override scaling operations.
			inset = 0;
			showText = false;
			buttonScale = false;
		}

		setIcon(icon);
		originalInsets = inset;
		originalIcon = icon;
		setText(text);
		// Created here, so isSelected can report a mouse press as selection.
		rollover = new ComponentIndicator(this, true, true, new char[0]);

		// Use 11pt, or 14pt when the default font is larger than 14pt
		Font f = getFont();
		float prefSize = 11f;
		if (f.getSize2D() > 14f) prefSize = 14f;
		setFont(f.deriveFont(prefSize));

		// This needs originalInsets and originalIcon set above. The margin it sets is replaced
		// below by the one with the Mac top offset.
		setLargeIcon(true);

		setOpaque(false);
		setVerticalTextPosition(BOTTOM);
		setHorizontalTextPosition(CENTER);

		setToolTipText(tip);

		// Extra top margin on Mac
		int fix = 0;
		if (OSTricks.usingMac)
			fix = 2;

		// With the default inset of 5, this gives insets (7,5,5,5) on Mac and (5,5,5,5) elsewhere.
		setMargin(new Insets(inset + fix, inset, inset, inset));

		// Only paint a border around the button if this property is set.
		setBorderAlwaysPainted(borderAlwaysPainted);

		originalIcon = icon;

		if (OSTricks.usingMac)
			setUI(new SquareButtonUI(this, false, false));
		else
			setUI(new RoundedXPButtonUI());

		AbstractButtonUI.installDarkenedIcons(this);
		setOpaque(false);
		if (toggle) {
			// Keep state on button selections
			setModel(new JToggleButton.ToggleButtonModel());
		}

		// The popup arrow direction depends on the parent toolbar's orientation, so the icon is
		// rebuilt whenever the hierarchy changes.
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				updateIcon();
			}
		});
	}

	public void setIcon(Icon defaultIcon) {
		// Remember the icon most recently assigned to the button
		if (originalIcon != defaultIcon) {
			originalIcon = defaultIcon;
		}
		super.setIcon(defaultIcon);
	}

	private static ImageIcon normalPopup = new ImageIcon(ToolbarButton.class.getResource("resources/popupArrow.png"));
	private static ImageIcon sidewaysPopup = new ImageIcon(ToolbarButton.class.getResource("resources/sidewaysPopupArrow.png"));
	private static ImageIcon normalPopupSmall = new ImageIcon(ToolbarButton.class.getResource("resources/popupArrowSmall.png"));
	private static ImageIcon sidewaysPopupSmall = new ImageIcon(ToolbarButton.class.getResource("resources/sidewaysPopupArrowSmall.png"));

	private static Border focusedBorder = new LineBorder(new Color(149, 194, 224), 2);
	private static Border selectedFocusedBorder = new LineBorder(new Color(61, 97, 132), 2);
	private static Border indicatedBorder = new LineBorder(new Color(167, 179, 192), 1);

	static {

		// On Windows, rounded borders replace the line borders, and there is no separate selected
		// and focused border.
		if (OSTricks.usingWindows) {
			focusedBorder = new RoundedStencilBorder(new Color(122, 152, 175));
			indicatedBorder = new RoundedStencilBorder(new Color(122, 152, 175, 200));
			selectedFocusedBorder = null;
		}
	}

	public boolean isBorderAlwaysPainted() {
		return borderAlwaysPainted;
	}

	public void setBorderAlwaysPainted(boolean b) {
		borderAlwaysPainted = b;
		setBorderPainted(b);
	}

	/**
	 * Once a popup menu is set, listeners go to the menu items present now rather than to the
	 * button. Items added to the menu later do not get them, so set the menu before adding the
	 * button to a Toolbar.
	 */
	public void addActionListener(ActionListener listener) {
		if (popupMenu != null) {
			// Use the contents from the popup menu to determine what to call.
			for (int i = 0; i < popupMenu.getComponentCount(); i++) {
				if (popupMenu.getComponent(i) instanceof JMenuItem) {
					((JMenuItem)popupMenu.getComponent(i)).addActionListener(listener);
				}
			}
			return;
		}
		super.addActionListener(listener);
	}

	public void setPopupMenu(JPopupMenu pop) {
		popupMenu = pop;
		updateIcon();
		repaint();
		// The superclass method is used so the PopupListener stays on the button itself instead of
		// being routed to the menu items.
		super.addActionListener(new PopupListener(pop));
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public boolean isHorizontal() {
		// determine if we should show a sideways popup arrow
		Container container = getParent();
		boolean is = true;
		// Any parent other than a vertical JToolBar, including none, counts as horizontal.
		if (container instanceof JToolBar) {
			JToolBar tb = (JToolBar)container;
			if (tb.getOrientation() == JToolBar.VERTICAL) {
				is = false;
			}
		}
		return is;
	}

	// Track double clicks and do not let them through: a second press within 500ms is ignored.
	long lastPressed = -1;
	boolean ignoringEvents = false;
	protected void processMouseEvent(MouseEvent e) {
		if (suppressDoubleClickEvents) {
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				long t = System.currentTimeMillis();
				if (t - lastPressed <= 500) {
					ignoringEvents = true;
					return;
				} else {
					lastPressed = System.currentTimeMillis();
					ignoringEvents = false;
				}
			} else if ((e.getID() == MouseEvent.MOUSE_RELEASED) || (e.getID() == MouseEvent.MOUSE_CLICKED) || (e.getID() == MouseEvent.MOUSE_DRAGGED)) {
				if (ignoringEvents) {
					return;
				}
			}
		}
		super.processMouseEvent(e);
	}

	boolean suppressDoubleClickEvents = true;

	public void setSuppressDoubleClickEvents(boolean b) {
		suppressDoubleClickEvents = b;
	}

	protected void processKeyEvent(KeyEvent e) {
		// The popup opens on the arrow keys pointing away from the toolbar: up or down when
		// horizontal, left or right when vertical.
		boolean popupTrigger = (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT);
		boolean isHorizontal = isHorizontal();

		if (isHorizontal) {
			popupTrigger = (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN);
		}

		if (popupTrigger && popupMenu != null) {
			if (!popupMenu.isShowing()) {
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					if (isHorizontal) {
						popupMenu.show(this, 0, getHeight());
					} else {
						popupMenu.show(this, getWidth(), 0);
					}
				}
				// While the popup is closed, trigger keys are consumed for every event type, but
				// the popup only opens on KEY_PRESSED.
				return;
			} else {
				// On MRJ 3.x the selection keys are handled here for the popup menu
				String mrjVersion = System.getProperty("mrj.version");
				if (OSTricks.usingMac && mrjVersion != null && mrjVersion.startsWith("3.")) {
					// Up and Down keys move selection
					JMenuItem item;
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						for (int i = 0; i < popupMenu.getComponentCount(); i++) {
							Component c = popupMenu.getComponent(i);
							if (c instanceof JMenuItem) {
								item = (JMenuItem)c;
								if (item.isSelected()) {
									if (e.getKeyCode() == KeyEvent.VK_UP) {

										// Selection wraps around in both directions: up from the
										// first item goes to the last, and down from the last goes
										// to the first.
										if (--i <= -1) {
											i = popupMenu.getComponentCount() - 1;
										}
										item = (JMenuItem)popupMenu.getComponent(i);
										popupMenu.setSelected(item);
										return;
									} else {
										i++;
										if (i >= popupMenu.getComponentCount()) {
											i = 0;
										}
										item = (JMenuItem)popupMenu.getComponent(i);
										popupMenu.setSelected(item);
										return;
									}
								}
							}
						}
						return;
					}
					return;
				}
			}
		}
		super.processKeyEvent(e);
	}

	class PopupListener implements ActionListener {
		JPopupMenu popup;

		PopupListener(JPopupMenu popupMenu) {
			popup = popupMenu;
			popup.addPopupMenuListener(new PopupMenuListener() {
					// The button shows as selected and ignores rollover for as long as the menu is
					// visible.
					public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
						setSelected(true);
						setRolloverEnabled(false);
					}
					public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
						setRolloverEnabled(true);
						setSelected(false);
						setEnabled(true);
					}
					public void popupMenuCanceled(PopupMenuEvent e) {
						setRolloverEnabled(true);
						setSelected(false);
						setEnabled(true);
					}
				});
		}

		public void actionPerformed(ActionEvent e) {
			// While the menu is showing, pressing the button fires the selected menu item;
			// otherwise the menu is shown.
			if (popup.isShowing()) {
				// Determine which menu item is selected and fire it so that it can dispatch it's actions to other objects.
				boolean consumed = false;
				// The popup is hidden before the item fires, and every selected item is clicked.
				for (int i = 0; i < popup.getComponentCount(); i++) {
					Component c = popup.getComponent(i);
					if (c instanceof JMenuItem) {
						JMenuItem item = (JMenuItem)c;
						if (item.isSelected()) {
							popup.setVisible(false);
							item.doClick();
							consumed = true;
						}
					}
				}
				if (!consumed)
					popup.setVisible(false);
				return;
			}

			setSelected(true);

			if (isHorizontal()) {
				// The menu opens below a horizontal button, or to the right of a vertical one.
				popupMenu.show((JButton)e.getSource(), 0, ((JButton)e.getSource()).getHeight());
			} else {
				popupMenu.show((JButton)e.getSource(), ((JButton)e.getSource()).getWidth(), 0);
			}
		}
	}

	protected void updateIcon() {
		Icon currentIcon = originalIcon;

		if (popupMenu != null) {
			// The composite takes its description from an ImageIcon, or from the tooltip for other
			// icons.
			String s = getToolTipText();
			if (currentIcon instanceof ImageIcon)
				s = ((ImageIcon)currentIcon).getDescription();
			boolean isSmall = false;
			// The small arrow is used when the icon is smaller than the normal arrow in either
			// dimension.
			if (currentIcon != null && (currentIcon.getIconHeight() < normalPopup.getIconHeight() || currentIcon.getIconWidth() < normalPopup.getIconWidth()))
				isSmall = true;
			ImageIcon popupIcon = null;
			if (isHorizontal()) {
				popupIcon = isSmall ? normalPopupSmall : normalPopup;
			} else {
				popupIcon = isSmall ? sidewaysPopupSmall : sidewaysPopup;
			}
			currentIcon = new CompositeIcon(currentIcon, popupIcon, s);
		}
		// Scaling wraps the composite, so the popup arrow scales together with the icon.
		if (iconScale != 1f) {
			currentIcon = new ScaledIcon(currentIcon, iconScale);
		}
		// The superclass method, so the decorated icon is not kept as the original icon.
		super.setIcon(currentIcon);
	}

	private float iconScale = 1f;

	public void setIconScale(float scale) {

		iconScale = scale;
		// A scale of 1 restores the original inset on all sides, without the Mac top offset. Any
		// other scale uses a 1 pixel margin.
		if (scale == 1.0) {
			setMargin(new Insets(originalInsets, originalInsets, originalInsets, originalInsets));
		} else {
			setMargin(new Insets(1, 1, 1, 1));
		}

		updateIcon();
		if (popupMenu != null) {
			// Update the popup's menu icons as well.
			for (int i = 0; i < popupMenu.getComponentCount(); i++) {
				Object obj = popupMenu.getComponent(i);
				if (obj instanceof JMenuItem) {
					JMenuItem item = (JMenuItem) obj;
					Icon icon = item.getIcon();
					if (icon != null) {
						ScaledIcon scaledIcon = null;
						// Each menu icon is wrapped only once and then rescaled in place, so
						// repeated calls do not nest wrappers.
						if (!(icon instanceof ScaledIcon)) {
							scaledIcon = new ScaledIcon(icon);
							item.setIcon(scaledIcon);
						} else {
							scaledIcon = (ScaledIcon)icon;
						}
						scaledIcon.setScale(scale);
					}
				}
			}
		}
	}

	public void setTextVisible(boolean visible) {
		showText = visible;
		if (!showText) {
			// The superclass method, so the text is kept to be shown again.
			super.setText((String)null);
		} else {
			setText(originalText);
		}
	}

	public void setText(String s) {
		// Null is stored as "", so showing the text again never restores null.
		if (s == null)
			s = "";
		// The text is kept even while hidden, so setTextVisible(true) can bring it back.
		originalText = s;

		if (showText && buttonScale) {
			super.setText(s);
		} else {
			super.setText((String)null);
		}
	}

	public boolean isTextVisible() {
		return showText;
	}

	// Also reports the button as selected while the mouse is pressed on it.
	public boolean isSelected() {
		boolean b = super.isSelected();
		if (b)
			return true;
		// rollover is still null while the superclass constructor runs.
		if (rollover == null) return false;
		return rollover.isMousePressed();
	}

	public void setSelected(boolean b) {

		// Only change the selection when it differs from the current state
		if (b == super.isSelected())
			return;
		super.setSelected(b);

	}

	boolean everPainted = false;

	public void paint(Graphics g) {

		super.paint(g);
		everPainted = true;
	}

	// Until the button has been painted once, repaint the top-level ancestor instead
	public void repaint() {
		// A button without a parent never repaints.
		if (getParent() == null) return;
		if (!everPainted) {
			Component c = this;
			// Walks up to the top-level ancestor and repaints that instead. Any invisible
			// component along the way cancels the repaint.
			while (c.getParent() != null) {
				// Do not repaint anything if you are in a non visible hierarchy
				if (!c.isVisible())
					return;
				c = c.getParent();
			}
			if (c == this)
				return;
			c.repaint();
			return;
		} else
			super.repaint();
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
	}
}
