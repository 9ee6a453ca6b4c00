package com.t4l.tree;

import java.util.Collection;

import javax.swing.tree.TreeNode;

/**
 * Conversions between arrays and collections of DocumentNodes and their tree views.
 */
public class DocumentNodeUtils {
	public static DocumentNode[] toDocumentNodeArray(Collection c) {
		return (DocumentNode[]) c.toArray(new DocumentNode[c.size()]);
	}

	public static TreeNode[] getTreeNodeArrayForDocumentNodeArray(DocumentNode[] nodes) {
		TreeNode[] views = new TreeNode[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			views[i] = nodes[i].getTreeNodeView();
		}
		return views;
	}

	public static DocumentNode[] getDocumentNodeArrayForTreeNodeArray(TreeNode[] views) {
		DocumentNode[] nodes = new DocumentNode[views.length];
		for (int i = 0; i < views.length; i++) {
			nodes[i] = ((DocumentNode.TreeNodeView) views[i]).getDocumentNode();
		}
		return nodes;
	}
}
