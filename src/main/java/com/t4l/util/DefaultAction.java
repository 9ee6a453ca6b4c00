/*
 * Wraps Swing's AbstractAction so that its behavior comes from an ActionListener assigned after
 * construction, which ActionList does for each action it makes.
 */
package com.t4l.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

// An action that forwards to an assignable ActionListener.
class DefaultAction extends AbstractAction {
	public DefaultAction() { super(); }
	public DefaultAction(String name) { super(name); }
	public DefaultAction(String name, Icon icon) { super(name, icon);  }
	/**
	 * Stays null until setActionListener is called; while null, actionPerformed only prints a
	 * notice.
	 */
	ActionListener actionListener;
	public void setActionListener(ActionListener l) { actionListener = l;}
	public void actionPerformed(ActionEvent e) {
		if (actionListener != null)  actionListener.actionPerformed(e);
		else System.out.println("The action \""+getValue(NAME)+
								"\" was selected, but no ActionListener was " +
								"assigned to interpret this action.");
	}
	public String toString() {
		// Prefers the tooltip text over the name, and returns null if neither is set.
		String result = (String)getValue(SHORT_DESCRIPTION);
		if (result == null) result = (String)getValue(NAME);
		return result;
	}
}
