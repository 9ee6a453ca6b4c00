package com.t4l.editor.widgets;

import java.awt.GridBagConstraints;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * A labelled, scrolling single-selection list of labels, each shown with its icon and text.
 */
public class ScrollingListWidget {
	private JLabel label;
	private JList list;

	public ScrollingListWidget(String label, final JLabel[] items) {
		this.label = new JLabel(label);
		list = new JList(items);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public java.awt.Component getListCellRendererComponent(JList l, Object value, int i, boolean selected, boolean focus) {
				super.getListCellRendererComponent(l, ((JLabel) value).getText(), i, selected, focus);
				setIcon(((JLabel) value).getIcon());
				return this;
			}
		});
	}

	/** The events come from the inner JList. */
	public void addListener(ListSelectionListener l) {
		list.addListSelectionListener(l);
	}

	public void setSelectionInterval(int a, int b) {
		list.setSelectionInterval(a, b);
	}

	/** Adds the label and the list, each across the columns, and moves c down past them. */
	public void addToPanel(JPanel panel, GridBagConstraints c, int columns) {
		c.gridwidth = columns;
		panel.add(label, c);
		c.gridy++;
		panel.add(new JScrollPane(list), c);
		c.gridy++;
	}
}
