package com.t4l.swing;

import com.t4l.OSTricks;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A specialized JToolbar class.
 * Essentially it is just a proxy for the multitude
 * of calls the components in the JToolbar.
 * For the most part, all Toolbar does is allow you to call
 * <i>toolbar.add(Action)</i> and get back a ToolbarButton,
 * or <i>toolbar.findButton(Action)</i> to look up the button for an action.
 */
public class Toolbar extends JToolBar {

	/**
	 * Listeners here receive the actions of every ToolbarButton in the toolbar, not only events
	 * from the toolbar itself.
	 */
	protected Vector listeners = new Vector();

	/**
	 * Passes each button's event unchanged to every registered listener, in the order they were
	 * added.
	 */
	private ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < listeners.size(); i++) {
					ActionListener element = (ActionListener) listeners.elementAt(i);
					element.actionPerformed(e);
				}
			}
		};

	/**
	 * Adding the button fires componentAdded, which hooks it up to the toolbar's listeners.
	 */
	public JButton add(Action action) {
		JButton button = new ToolbarButton(action);
		add(button);
		return button;
	}

	public Toolbar() {
		this(JToolBar.HORIZONTAL);
	}

	/**
	 * Keeps the toolbar's relay attached exactly once to each ToolbarButton child, so a re-added
	 * button does not deliver its actions twice.
	 */
	private ContainerListener containerListener = new ContainerListener() {

			Vector objectsBeingListenedTo = new Vector();

			public void componentAdded(ContainerEvent e) {
				Component child = e.getChild();
				if (child instanceof ToolbarButton && (!objectsBeingListenedTo.contains(child))) {
					objectsBeingListenedTo.add(child);
					ToolbarButton button = (ToolbarButton) child;
					button.addActionListener(actionListener);
				}
			}

			// The removed child is not read from the event. Every tracked button that is no longer
			// a child is unhooked, so the index only advances when nothing was removed at it.
			public void componentRemoved(ContainerEvent e) {
				for (int i = 0; i < objectsBeingListenedTo.size();) {
					Component c = (Component) objectsBeingListenedTo.get(i);
					if (!contains(c) && (c instanceof ToolbarButton)) {
						ToolbarButton button = (ToolbarButton) c;
						button.removeActionListener(actionListener);
						objectsBeingListenedTo.remove(i);
					}
					else
				i++;
				}

			}
		};

	/**
	 * Compares by identity against direct children only, so items inside popup menus are never
	 * found.
	 */
	public boolean contains(Component c) {
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i) == c)
				return true;
		}
		return false;
	}

	public Toolbar(int orientation) {
		super(orientation);
		// Registered before any child is added, so every later ToolbarButton gets hooked.
		addContainerListener(containerListener);
		setFloatable(false);
		setBorder(null);
		setFocusable(false);
	}
	public void addActionListener(ActionListener listener) {
		listeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Find the button associated with a specified action. If none exist, return null.
	 * @param action The Action to look for.
	 * @return Return the button associated with the action specified or null if no action exists.
	 */
	protected AbstractButton findButton(Action action) {
		// A button's own action is checked first. Only a ToolbarButton's direct popup items are
		// searched after that; nested submenus are not.
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);

			if (c instanceof AbstractButton) {
				AbstractButton ab = (AbstractButton) c;
				if (ab.getAction() != null && ab.getAction().equals(action))
					return ab;
			}

			if (c instanceof ToolbarButton) {
				// Check the popup for the components - may be disabled
				JPopupMenu pop = ((ToolbarButton) c).getPopupMenu();
				if (pop != null) {
					for (int j = 0; j < pop.getComponentCount(); j++) {
						Component pc = pop.getComponent(j);
						if (pc instanceof AbstractButton) {
							AbstractButton pab = (AbstractButton) pc;
							if (pab.getAction() != null && pab.getAction().equals(action))
								return pab;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * This function will return true if the action specified was found,
	 * and the enable state was set.
	 *
	 */
	public boolean setEnabled(Action action, boolean enabled) {
		// Returns false when neither a button nor a popup item carries the action.
		AbstractButton b = findButton(action);
		if (b != null) {
			b.setEnabled(enabled);
			return true;
		}
		return false;
	}

	public boolean setSelected(Action action, boolean selected) {
		AbstractButton b = findButton(action);
		if (b != null) {
			b.setSelected(selected);
			return true;
		}
		return false;
	}

	private boolean overallEnabled = true;
	private static final String LAST_ENABLED_STATE = "last enabled state";

	/**
	 * Disabling the whole toolbar saves each button's own enabled state, so re-enabling keeps
	 * individually disabled buttons disabled. Only direct children are affected, not popup items.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Without this check, a second disable would overwrite the saved states with all false.
		if (overallEnabled == enabled) return; // if we are already at this state, dont do anything
                overallEnabled = enabled;
		// We may want to save state of the buttons in case they were individually disabled as well
		// So store them in the client properties attached to the buttons.
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if (c instanceof AbstractButton) {
				AbstractButton ab = (AbstractButton) c;
				if (enabled) { // Restore the last state found in the clientProperties
					// Buttons added while the toolbar was disabled have no saved state and come
					// back enabled.
					Object obj = ab.getClientProperty(LAST_ENABLED_STATE);
					if (obj instanceof Boolean) {
						Boolean lastState = (Boolean) obj;
						ab.setEnabled(lastState.booleanValue());
					} else {
						ab.setEnabled(true);
					}
				} else { // Save off the last state
					Boolean lastState = new Boolean(ab.isEnabled());
					ab.putClientProperty(LAST_ENABLED_STATE, lastState);
					ab.setEnabled(false);
				}
			}
		}
	}

	/**
	 * On a Mac, this will return a MacSeparator (JComponent) and you will be responsible
	 * to take care of removing the separator from the layout.
	 * @return The separator that you can remove later.
	 */
	public JComponent addToolbarSeparator() {
		// The caller must keep the returned separator to be able to remove it later.
		JComponent sep;
		if (OSTricks.usingMac) {
			sep = new MacSeparator();
		} else {
			sep = new JToolBar.Separator();
		}
		add(sep);
		return sep;
	}

	public void addSeparator() {
		addToolbarSeparator();
	}

	/**
	 * Makes the same platform choice as addToolbarSeparator, placed with the given constraints.
	 */
	public void addSeparator(GridBagConstraints c) {
		if (OSTricks.usingMac) {
			add(new MacSeparator(), c);
		} else {
			add(new JToolBar.Separator(), c);
		}
	}

	class MacSeparator extends JPanel {

		public MacSeparator() {
			setBackground(null);
			// Orientation is read once here, so later orientation changes keep these sizes.
			if (getOrientation() == HORIZONTAL) {
				setPreferredSize(new Dimension(3, 10));
                setMaximumSize(new Dimension(3, 90));
			} else {
				setPreferredSize(new Dimension(10, 3));
                setMaximumSize(new Dimension(90, 3));
			}
			setRequestFocusEnabled(false);
			setFocusable(false);
		}

		// Draws a gray divider line across the middle of the separator
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(Color.gray);
			if (getOrientation() == HORIZONTAL) {
				// The line is inset 6 pixels at each end. For example, a 3x40 separator draws from
				// (1,6) to (1,34).
				int x = getWidth() / 2;
				g.drawLine(x, 6, x, getHeight() - 6);
			} else {
				int y = getHeight() / 2;
				g.drawLine(6, y, getWidth() - 6, y);
			}
		}
	}

	public void setTextVisible(boolean visible) {
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if (c instanceof ToolbarButton) {
				ToolbarButton buttons = (ToolbarButton) c;
				buttons.setTextVisible(visible);
			}
		}
	}

	public void setLargeIcon(boolean large) {
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if (c instanceof ToolbarButton) {
				ToolbarButton button = (ToolbarButton) c;
				button.setLargeIcon(large);
			}
		}
	}

	public void setFontSize(float size) {
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			if (c instanceof ToolbarButton) {
				ToolbarButton button = (ToolbarButton) c;
				// deriveFont(float) changes only the point size and keeps each button's style.
				button.setFont(button.getFont().deriveFont(size));
			}
		}
	}
}
