package com.t4l.tree;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

// This class is here to handle insertNode requests on behalf of the
// TreePosition class.
// It is designed to run in the Swing event thread.
class NodeInserter implements Runnable {
    /**
     * Runs on the Swing event thread through TreePosition.insertNode. finalPosition is the result,
     * and it stays null when nothing was inserted or the insert threw.
     */
    DefaultTreeModel model;
    DocumentNode[] child;
    TreePosition position;
    boolean adjustToFit;
    TreePosition finalPosition = null;
    
    /**
     * Validation runs on the caller's thread before any hand-off. A null array or null entries are
     * only reported. A child that is the target parent throws, and so does a target with no
     * parent.
     */
    public NodeInserter(DefaultTreeModel model, DocumentNode[] child, TreePosition position, boolean adjustToFit) {
        this.model = model;
        this.child = child;
        this.position = position;
        this.adjustToFit = adjustToFit;

        if (child != null) {
            boolean printedStackTrace = false;
            for (int i = 0; i < child.length; i++) {
                if (child[i] == null) {
                    System.err.println("TreePosition: Attempt to insert a null child (" + i + ")");
                    // Many null entries print one stack trace, not one each.
                    if (!printedStackTrace) {
                    	printedStackTrace = true;
                    	Thread.dumpStack();
                    }
                } else if (child[i] == position.parent) {
                    System.err.println("TreePosition: Child/Parent: " + child[i]);
                    TreePosition.println(child[i]);
                    throw new RuntimeException("Attempt to insert a node into itself.");
                }
            }
        } else {
            System.err.println("TreePosition: Attempt to insert null child...");
            Thread.dumpStack();
        }

        // The sibling may be null, meaning the start of the parent, but the parent itself is
        // required.
        if (position.parent == null)
        	throw new RuntimeException("The parent of a TreePosition should not be null.  It may be the root of a TreeModel, or any of its children.");
    }
    
    public void run() {
        // Only continue if we have non-null entries in the array.
        boolean exists = false;
        // A null array, or one holding only null entries, inserts nothing and leaves
        // finalPosition null.
        for (int i = 0; child != null && i < child.length; i++) {
            if (child[i] != null) {
                exists = true;
                // That's it - just break out.
                break;
            }
        }
        if (!exists) return;
        // The null entries, which the constructor only reports, are left out.
        Vector nodes = new Vector(Arrays.asList(child));
        nodes.removeAll(Arrays.asList(new Object[] { null }));
        child = (DocumentNode[]) nodes.toArray(new DocumentNode[nodes.size()]);
        
        // Handle the case where all the children share the same parent
        // and the start position is in that parent.
        boolean failed = false;
        for (int i = 0; i < child.length && !failed; i++) {
            if (child[i].getParent() != position.parent)
                failed = true;
        }
        // Don't check for insertion point if some of these are from different parents.
        // Move on.
        if (failed == false) {
            // Account for the cases where some of the nodes to be re-added
            // are already within the parent in question, and some of those
            // are before the current actual insertion point.
            int index = 0;
            if (position.sibling != null) {
                // The target index is the slot right after the sibling, or 0 when there is no
                // sibling.
                index = position.parent.getIndex(position.sibling) + 1;
            }
            // Each child already in the parent at or before the target moves the target down by
            // one, because taking that child out shifts later children left. For parent [A, B, C,
            // D], sibling C and children [B, C], index starts at 3. B at 1 makes it 2, and C at 2
            // makes it 1.
            for (int i = 0; i < child.length; i++) {
                int which = position.parent.getIndex(child[i]);
                // Compensate the index if we find that a node is being
                // re-added and that it is going to be added before the
                // index derived above.
                if ((which != -1) && (which <= index)) {
                    index--;
                }
            }
            
            // Continue from here.
            failed = false;
            // The move is a no-op only when the children sit next to each other from that index,
            // in array order. In the example B is at 1 and C is at 2, so nothing changes and no
            // events fire.
            for (int i = 0; i < child.length; i++) {
                if (position.parent.getIndex(child[i]) != i + index)
                    failed = true;
            }
            
            // If the children are all in place then let's leave.
            if (failed == false) {
                // Don't do anything.  This call is performing no changes.
                finalPosition = position;
                return;
            }
        }
        
        // Make sure that a parent node cannot be added to one of its
        // own children.  If we're looking to do such a thing then throw an
        // exception.
        for (int i = 0; i < child.length; i++) {
            // Rejects putting a node under one of its own descendants.
            if (TreePosition.parentContains(child[i], position.parent))
                throw new RuntimeException("Illegal attempt to insert a node into a subtree of itself.");
        }

        // If we can't be inserted into the current parent then check
        // the parent's parent.  If the parent's parent can accept us
        // then create a new TreePosition for that parent's parent node
        // and attempt the insert with that value instead.
        if (!TreePosition.canAcceptChild(position.parent, child, true)) {
            // Climbing starts at the target parent itself. When an ancestor's parent accepts every
            // child, the insert goes into that parent, directly after the ancestor.
            if (adjustToFit) {
                DocumentNode tempParent = position.parent;
                while (tempParent != null) {
                    try {
                        if (tempParent.getParent() != null && TreePosition.canAcceptChild(tempParent.getParent(), child, true)) {
                            TreePosition insertPosition = TreePosition.forSibling(tempParent);
                            
                            // adjustToFit is false so the nested call never climbs on its own. A
                            // null result moves the search one level higher.
                            insertPosition = insertPosition.insertNode(child, model, false);
                            if (insertPosition != null) {
                                finalPosition = insertPosition;
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // At the top node forSibling yields a null parent, so the nested
                        // constructor throws. That is caught here like any other failure, and the
                        // climb goes on.
                        System.err.println("TreePosition: Attempt to insert \"" + child + "\" into \"" + tempParent + "\" failed.");
                    }
                    if (tempParent.getParent() instanceof DocumentNode) {
                        tempParent = tempParent.getParent();
                    } else {
                        tempParent = null;
                    }
                }
                // If we were not able to find a suitable parent up the
                // tree then just bail.
                System.err.println("We're still in the insertNode() method, but no match was found.");
                // A null result tells the caller that no ancestor took the children.
                finalPosition = null;
                return;
            } else {
                System.err.println("We're still in the insertNode() method, and adjustToFit wasn't on.");
                finalPosition = null;
                return;
            }
        }
        
        // Declared outside the try so the error report below can show it.
        int index = 0;
        try {
            // Suspend list data events on the old parents while the nodes move.
            Vector suspendedNodes = new Vector();
            // Each old parent has its list data events suspended once, however many of the
            // children it holds.
            for (int i = 0; i < child.length; i++) {
                DocumentNode childParent = child[i].getParent();
                if (childParent != null) {
                	// Check whether this parent has already had its events
                	// suspended; only suspend each parent once.
                		boolean hit = suspendedNodes.contains(childParent);
                		
		                if ((hit == false) && (childParent instanceof DocumentNode)) {
		                    childParent.suspendListDataEvents();
		                    suspendedNodes.add(childParent);
		                }
                    
                    // Remove the nodes from their old parent.
                    TreePosition.removeNodeFromParent(model, new DocumentNode[]{child[i]});
                }
            }
            
            try {
                // Recomputed from the sibling's own parent after the removals above, because
                // removing children ahead of the sibling shifted it. Moving B after C in [A, B, C,
                // D], C drops from 2 to 1, so index is 2 and the result is [A, C, B, D].
                if (position.sibling != null) {
                    index = position.sibling.getParent().getIndex(position.sibling) + 1;
                }
                
                if (model != null) {
                    for (int i = 0; i < child.length; i++) {
                        // Children land at index, index + 1, and so on in array order. They go
                        // through the model so its listeners get insert events.
                        model.insertNodeInto(child[i].getTreeNodeView(), position.parent.getTreeNodeView(), index + i);
                    }
                } else {
                        // Without a model the nodes are added directly and no tree model events
                        // fire.
                        position.parent.addAll(index, Arrays.asList(child));
                }

            } finally {
                // Runs even when an insert throws, so no old parent stays suspended. The target
                // parent is resumed as well.
                for (int i = 0; i < suspendedNodes.size(); i++) {
                    if (suspendedNodes.get(i) instanceof DocumentNode) {
                        ((DocumentNode) suspendedNodes.get(i)).resumeListDataEvents();
                    }
                }
                
                if (position.parent instanceof DocumentNode) {
                    position.parent.resumeListDataEvents();
                }
            }
            
            // If the parent is a root that has just received its first child
            // then fire a nodeStructureChanged event.
            if (model != null) {
                if (position.parent instanceof DocumentNode) {
                    position.parent.getChildCount();
                }
                int i = position.parent.getChildCount();
                if ((position.parent.getParent() == null) && (position.sibling == null) && (i == 1)) {
                    model.nodeStructureChanged(position.parent.getTreeNodeView());
                }
            }
            // On success the result is the original position.
            finalPosition = position;
        } catch (RuntimeException e) {
            boolean describeError = false;
            describeError = true;
            if (describeError) {
                if ((child != null) && (position.sibling != null) && (position.parent != null)) {
                    System.err.println("An error occurred while trying to insert " + child + " (" +
                        child.getClass().getName() +
                        ") into " + position.parent + " (" + position.parent.getClass().getName() +
                        ") at index " + index + ".  TreePosition = " + this + " sibling.getParent()=" + position.sibling.getParent());
                }
                System.err.println("new trace:\n");
                TreePosition.println(position.parent);
            }
            // The same exception is rethrown after logging, so finalPosition stays null and the
            // failure reaches whoever called run().
            throw e;
        }
    }
}
