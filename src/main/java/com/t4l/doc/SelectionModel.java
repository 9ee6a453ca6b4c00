package com.t4l.doc;

import com.t4l.tree.DocumentNode;

/**
 * The selected nodes of one document.
 */
public class SelectionModel {
	private DocumentNode[] selection = new DocumentNode[0];

	/** Never null: an empty selection is an empty array. */
	public DocumentNode[] getSelection() {
		return selection;
	}

	/** The leading selected node, or null. */
	public Object getLeadingSelection() {
		return selection.length == 0 ? null : selection[0];
	}

	public void setSelection(DocumentNode[] nodes) {
		selection = nodes == null ? new DocumentNode[0] : nodes;
	}
}
