package com.t4l.doc.swing;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.t4l.util.Strings;

/**
 * Shows one editor panel at a time under its title.
 */
public class EditingPanel extends JPanel {
	private Hashtable strings = new Hashtable();
	private JLabel title = new JLabel();
	private JPanel shown;

	public EditingPanel() {
		super(new BorderLayout());
		add(title, BorderLayout.NORTH);
	}

	/** Makes a panel known under id, its title and tooltip from the Strings. */
	public void registerPanel(JPanel p, String id, Strings s, String titleKey, String tipKey) {
		strings.put(id, s);
		p.setToolTipText(s.get(tipKey));
	}

	/** Shows the panel, titled by the key in its registered Strings. */
	public void showPanel(JPanel p, String id, String titleKey) {
		if (shown != null) remove(shown);
		shown = p;
		add(p);
		Strings s = (Strings) strings.get(id);
		title.setText(s == null ? titleKey : s.get(titleKey));
		revalidate();
		repaint();
	}
}
