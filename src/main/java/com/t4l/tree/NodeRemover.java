package com.t4l.tree;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * Removes nodes from their parents on the Swing event thread through
 * TreePosition.removeNodeFromParent.
 */
class NodeRemover implements Runnable {
    DefaultTreeModel model;
    DocumentNode[] node;
    
    /**
     * Validation runs on the caller's thread. The array must be non-empty with no null entries,
     * otherwise NullPointerException is thrown.
     */
    public NodeRemover(DefaultTreeModel model, DocumentNode[] node) {
        this.model = model;
        if ((node == null) || (node.length == 0))
            throw new NullPointerException("No nodes provided.");
        for (int i = 0; i < node.length; i++) {
            if (node[i] == null)
                throw new NullPointerException();
            if (!(node[i] instanceof DocumentNode)) {
                System.err.println("node[" + i + "].getClass().getName()=" +
                    node[i].getClass().getName());
                throw new ClassCastException("Cannot remove a node from its parent, because the node is not a DocumentNode.");
            }
        }
        this.node = node;
    }
    
    /**
     * Without a model the nodes are detached directly and no tree model events fire. With a model,
     * each removal goes through it.
     */
    public void run() {
        // If the model is null then simply remove this node from its parent.
        if (model == null) {
            // Check to see if we're all working with the same parent
            // or not.  If we are then do the simple removal.  If we are not all
            // working with the same parent then do it the hard way.
            DocumentNode parent = node[0].getParent();
            
            // The first node must have a parent even when the others have different ones.
            if (parent == null)
                throw new NullPointerException("No parent provided.");
            if (!(parent instanceof DocumentNode)) {
                System.err.println("parent.getClass().getName()=" + parent.getClass().getName());
                throw new ClassCastException("Cannot remove a node from its parent, because the parent is not a DocumentNode.");
            }
            
            boolean simpleCase = true;
            for (int i = 0; i < node.length; i++) {
                if (node[i].getParent() != parent)
                    simpleCase = false;
            }

            // With one shared parent, its child list is updated by a single removeAll before each
            // node drops its own parent link.
            if (simpleCase) {
                DocumentNode parentNode = parent;
                if (parentNode instanceof DocumentNode) {
                    parentNode.removeAll(Arrays.asList(node));
                    for (int i = 0; i < node.length; i++) {
                    	node[i].removeFromParent();
                    }
                } else {
                    for (int i = 0; i < node.length; i++) {
                        parentNode.remove(node[i]);
                        node[i].removeFromParent();
                    }
                }
            } else {
            	// Let's make a pass through all the nodes' parents and group
            	// the nodes by their parent.
            	Hashtable parents = new Hashtable();
            	// Nodes are grouped per parent, keeping array order within each group. Every node
            	// needs a non-null parent here, since Hashtable rejects a null key with
            	// NullPointerException.
            	for (int i = 0; i < node.length; i++) {
            		DocumentNode nodeParent = node[i].getParent();
            		
            		Object existing = parents.get(nodeParent);
            		if (existing == null) {
            			Vector v = new Vector();
            			v.add(node[i]);
            			parents.put(nodeParent, v);
            		} else {
            			((Vector) existing).add(node[i]);
            		}
            	}
            	
            	// Now we've grouped up the nodes according to their parents.
            	// Let's go through those parents one-by-one and remove
            	// the nodes that they contain.
            	for (Enumeration e = parents.keys(); e.hasMoreElements();) {
            		// Hashtable key order is unspecified, so the parents are handled in no
            		// particular order.
            		parent = (DocumentNode) e.nextElement();
            		
            		Vector children = (Vector) parents.get(parent);
            		parent.removeAll(children);
            		
            		// Perform removeFromParent() afterwards.
            		for (int i = 0; i < children.size(); i++)
            			((DocumentNode) children.get(i)).removeFromParent();
            	}
            }
            return;
        }
        
        // Each node is removed from its own current parent, so mixed parents need no grouping on
        // this path.
        for (int i = 0; i < node.length; i++) {
            model.removeNodeFromParent(node[i].getTreeNodeView());
        }
    }
}
