package com.t4l.tree;

import java.util.Hashtable;

import com.t4l.doc.DocumentEditor;

/**
 * One document: a root node, and the nodes under it registered by ID.
 */
public class Document {
    private DocumentNode root = new DocumentNode();
    Hashtable ids = new Hashtable();
    private long nextID = 0;
    /** The editor of this document, which holds its selection; null when none was made. */
    DocumentEditor editor;

    public Document() {
        root.document = this;
        register(root);
    }

    public void setEditor(DocumentEditor editor) {
        this.editor = editor;
    }

    public DocumentNode getRoot() {
        return root;
    }

    /** A value of the root node, such as the save_path of a saved document. */
    public Object getValue(String key) {
        return root.getValue(key);
    }

    /** Follows an index path from the root; the empty path is the root. */
    public DocumentNode getObjectAtPosition(int[] position) {
        DocumentNode node = root;
        for (int i = 0; i < position.length; i++) {
            node = node.getChildAt(position[i]);
        }
        return node;
    }

    /** The node registered under id, or null. */
    public DocumentNode getObjectID(long id) {
        return (DocumentNode) ids.get(new Long(id));
    }

    /** Gives the node and its subtree IDs: a node keeps its own ID when no other node has it. */
    void register(DocumentNode node) {
        Long id = new Long(node.getID());
        Object holder = ids.get(id);
        if (id.longValue() == -1 || (holder != null && holder != node)) id = new Long(nextID);
        nextID = Math.max(nextID, id.longValue() + 1);
        node.setValue("id", id);
        ids.put(id, node);
        for (int i = 0; i < node.getChildCount(); i++) {
            register(node.getChildAt(i));
        }
    }

    void unregister(DocumentNode node) {
        Long id = new Long(node.getID());
        if (ids.get(id) == node) ids.remove(id);
        for (int i = 0; i < node.getChildCount(); i++) {
            unregister(node.getChildAt(i));
        }
    }
}
