package com.t4l.tree;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Conversions between arrays and collections of DocumentNodes and their tree views.
 */
public class DocumentNodeUtils {
    public static DocumentNode[] toDocumentNodeArray(Collection c) {
        return (DocumentNode[]) c.toArray(new DocumentNode[c.size()]);
    }

    /**
     * The instances of c, in order, in an array of c when c is a kind of DocumentNode and of
     * DocumentNode otherwise.
     */
    public static DocumentNode[] isolateInstancesOf(DocumentNode[] nodes, Class c) {
        Vector v = new Vector();
        for (int i = 0; i < nodes.length; i++) {
            if (c.isInstance(nodes[i])) v.add(nodes[i]);
        }
        Class type = DocumentNode.class.isAssignableFrom(c) ? c : DocumentNode.class;
        return (DocumentNode[]) v.toArray((Object[]) Array.newInstance(type, v.size()));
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
