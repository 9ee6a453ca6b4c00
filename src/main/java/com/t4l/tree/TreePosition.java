package com.t4l.tree;

import com.t4l.error.ErrorManager;
import com.t4l.tree.DocumentNode.TreeNodeView;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.InstanceofPredicate;
import org.apache.commons.collections.functors.NotPredicate;

/**
 * The TreePosition class is used to point to a position for inserting a node
 * in a tree. To do this you must provide a sibling and its parent. The tree
 * position is then where you want to insert a node to come after the sibling.
 */
public class TreePosition {
    
    public static boolean reportedArrayIndexException = false;
    
    /**
     * Insertion lands right after sibling. A null sibling means the start of parent, index 0.
     */
    public DocumentNode sibling;
    public DocumentNode parent;
    
    /**
     * Create a TreePosition referring to a parent node and a position for
     * a new child in that parent.
     */
    public static TreePosition forNewChild(DocumentNode parent) {
        // The sibling is the last child, so an insert appends. An empty parent gives a null
        // sibling and index 0.
        TreePosition tp = new TreePosition();
        tp.parent = parent;
        if (getChildCount(tp.parent) > 0) {
            tp.sibling = tp.parent.getChildAt(getChildCount(tp.parent) - 1);
        }
        return tp;
    }

    private static int getChildCount(DocumentNode t) {
		if (t instanceof DocumentNode) {
			return t.getChildCount();
		}
		
    	return t.getChildCount();
    }
    
    /**
     * Create a TreePosition object and return to the method caller.
     */
    public static TreePosition forChildIndex(DocumentNode parent, int index) {
        // Index 3 gives child 2 as the sibling, so the insert lands at 3. Index 0 needs no child
        // lookup.
        TreePosition insertLoc = new TreePosition();
        insertLoc.parent = parent;
        if (index == 0) {
            insertLoc.sibling = null;
        } else {
            // This purposely obtains the item directly before the
            // node that is to be inserted.
            insertLoc.sibling = parent.getChildAt(index - 1);
        }
        return insertLoc;
    }

    /**
     * Find and return the common parent of the nodes (throws if they're from different trees).
     */
    public static DocumentNode findCommonParent(DocumentNode[] nodes) {
        // Folds pairwise from the first node. The array must be non-empty, and a single node
        // returns itself.
        DocumentNode common = nodes[0];
        for (int i = 1; i < nodes.length; i++) {
            common = findCommonParent(common, nodes[i]);
        }
        return common;
    }
    
    /**
     * Find and return the common parent of two nodes (throws if they're from different trees).
     */
    public static DocumentNode findCommonParent(DocumentNode n1, DocumentNode n2) {
        // Both paths share the same prefix down to the deepest common ancestor, so scanning upward
        // from the deepest shared depth stops there. For [R, A, B] and [R, A, C, D], depth 2 holds
        // B and C, while depth 1 holds A in both, so A is returned. If one node is an ancestor of
        // the other, that ancestor is returned.
        TreePath p1 = getPath(n1);
        TreePath p2 = getPath(n2);
        
        int min = Math.min(p1.getPathCount(), p2.getPathCount());
        for (int i = min - 1; i >= 0; i--) {
            if (p1.getPathComponent(i) == p2.getPathComponent(i)) {
                return (DocumentNode) p1.getPathComponent(i);
            }
        }
        throw new IllegalArgumentException("The nodes provided did not appear to come from the same tree.");
    }
    
    /**
     * Create a TreePosition object and return to the method caller.
     */
    public static TreePosition forPreviousSibling(DocumentNode node) {
        // An insert here lands at node's current index and pushes node one place later. The node
        // must have a parent.
        TreePosition insertLoc = new TreePosition();
        insertLoc.parent = node.getParent();
        int i = insertLoc.parent.getIndex(node);
        if (i == 0) {
            insertLoc.sibling = null;
        } else {
            insertLoc.sibling = insertLoc.parent.getChildAt(i - 1);
        }
        return insertLoc;
    }
    
    /**
     * Create a TreePosition that provides a node's parent and the sibling
     * before that node.
     */
    public static TreePosition forNode(DocumentNode node) {
        // Gives the same result as forPreviousSibling, but a node with no parent gets a null
        // parent and a null sibling instead of throwing.
        TreePosition p = new TreePosition();
        
        p.parent = node.getParent();
        
        int i = 0;
        if (p.parent != null) {
            for (; i < getChildCount(p.parent); i++) {
                if (p.parent.getChildAt(i) == node) {
                    if (i > 0) {
                        p.sibling = p.parent.getChildAt(i - 1);
                    } else {
                        p.sibling = null;
                    }
                }
            }
        }
        return p;
    }
    
    /**
     * Create a TreePosition between sibling and the one just before.  Note
     * that it may or may not be inserted before the next child.  That will
     * depend upon the number of children currently being managed by the tree.
     */
    public static TreePosition forSibling(DocumentNode sibling) {
        TreePosition insertLoc = new TreePosition();
        // An insert here lands right after sibling. The parent is null when sibling is a root.
        insertLoc.parent = sibling.getParent();
        insertLoc.sibling = sibling;
        return insertLoc;
    }
    
    /**
     * Copy the incoming TreePosition object.
     */
    @Override
    public final Object clone() {
        // Only the two references are copied. Both positions point at the same nodes, but moving
        // one leaves the other where it was.
        return new TreePosition(this);
    }
    
    /**
     * Copy the contents of the incoming TreePosition object.  Its state
     * will then be completely independant of the state of the incoming
     * object.
     */
    public TreePosition(TreePosition insertLocation) {
        setPosition(insertLocation.sibling, insertLocation.parent);
    }
    
    public TreePosition() {
    }
    
    /**
     * Specify generic TreeNode instances for the parent and sibling.
     */
    public void setTreeNodePosition(TreeNode sibling, TreeNode parent) {
        // Both arguments must be views. A null sibling fails the check and throws, so the start of
        // a parent cannot be set through this method.
        if ((sibling instanceof TreeNodeView) &&
            (parent instanceof TreeNodeView)) {
            
            setPosition(((TreeNodeView) sibling).getDocumentNode(), ((TreeNodeView) parent).getDocumentNode());
        } else {
            throw new IllegalArgumentException("Cannot call TreePosition.setPosition() on generic TreeNode arguments.");
        }
    }
    
    /**
     * Specify the parent and sibling.
     */
    public void setPosition(DocumentNode sibling, DocumentNode parent) {
        this.sibling = sibling;
        this.parent = parent;
    }
    
    /**
     * Return a human-readable string describing this TreePosition.
     */
    @Override
    public String toString() {
        return "[parent=\"" + parent + "\", sibling=\"" + sibling + "\"]";
    }
    
    public static Object insertionLock = new Object();

    /**
     * Insert a single child node after the sibling.
     */
    public TreePosition insertNode(DocumentNode child, DefaultTreeModel model, boolean adjustToFit) {
        DocumentNode[] n = {child};
        return insertNode(n, model, adjustToFit);
    }
    
    /**
     * Insert a set of DocumentNode object(s) after the sibling, and then
     * fire a TreeModelEvent to any interested TreeModelListener(s).
     * @param model The DefaultTreeModel to which this node is related.
     * This is used to notify TreeModelListener implementors when
     * the TreeStructure events occur.
     * @param child The child node(s) inserted into this DocumentNode object.
     * @param adjustToFit If this is set to true then the node that is to be
     * added to the tree will look up the tree until it finds a node that can
     * contain this child.  Setting this to false for our document elements
     * allows for straight "is a parent" comparisons.
     */
    public TreePosition insertNode(DocumentNode[] child, DefaultTreeModel model, boolean adjustToFit) {
        // Handle the insertions on the Swing event thread.
        NodeInserter r = new NodeInserter(model, child, this, adjustToFit);
        // invokeAndWait cannot be called from the event thread, so there the inserter runs
        // directly. The constructor has already validated on this thread, so its exceptions reach
        // the caller unwrapped.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return r.finalPosition;
        } else {
            try {
                // If invokeAndWait throws, whether interrupted or because run() threw, the error
                // is logged. The inserter is not run again here: it ran, or is still queued, on
                // the event thread. What run() threw reaches the caller.
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                ErrorManager.println(e);
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            }
            // Null when nothing was inserted.
            return r.finalPosition;
        }
    }
    
    /**
     * Remove the array of nodes provided from their parents.
     */
    public static void removeNodeFromParent(DefaultTreeModel model, DocumentNode[] n) {
    
        // Handle the removals on the Swing event thread.
        Runnable r = new NodeRemover(model, n);
        // Follows the same threading rule as insertNode. The NodeRemover constructor has already
        // checked the array on this thread.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {
                ErrorManager.println(e);
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            }
        }
    }
    
    /**
     * Ensure that the incoming parent is able to contain the child nodes
     * provided.
     */
    public static boolean canAcceptChild(DocumentNode parent, DocumentNode[] child, boolean check) {
        // Every child must be accepted. An empty array gives true.
        for (int i = 0; i < child.length; i++) {
            if (!canAcceptChild(parent, child[i], check)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Ensure that the incoming parent is able to contain the child node
     * provided.
     */
    public static boolean canAcceptChild(DocumentNode parent, DocumentNode child, boolean check) {
	    return parent.canAcceptChild(child);
    }
    
    /**
     * Create a human-readable string that describes this node and its children.
     */
    public static String describeTreeNode(DocumentNode node, String start) {
        // Each recursion level adds one tab of indent. A null node prints a placeholder instead of
        // throwing.
        if (node == null) return "< null node >";
        
        String s = start + "\t" + node;
        
        // Display out anything we can about this node's idientification/uniqueness.
        if (node instanceof DocumentNode) {
            s += " id = " + node.getID();
        }
        s += " (" + node.getClass().getName() + ")";
        
        if (node instanceof DocumentNode) {
            s += " uniqueID = " + node.getUniqueID();
            if (node.isSelected()) {
                s += " [selected]";
            }
        }
        s += "\n";
        
        for (int i = 0; i < getChildCount(node); i++) {
            s += describeTreeNode(node.getChildAt(i), start + "\t");
        }
        
        return s;
    }

    /**
     * Create a human-readable string that describes this node and its children.
     */
    public static String describeTreeNode(DocumentNode node) {
        // Lists only direct children, numbered from 1. "+-" marks a leaf and ">-" marks anything
        // else.
        String s = "\t" + node + "\n";
        
        for (int i = 0; i < getChildCount(node); i++) {
            DocumentNode child = node.getChildAt(i);
            String id = "";
            if (child instanceof DocumentNode) {
                id = " id = " + child.getID();
            }
            
            if (child.isLeaf()) {
                s += (i + 1) + "\t +- " + child + id + "\n";
            } else {
                s += (i + 1) + "\t >- " + child + id + "\n";
            }
        }
        
        return s;
    }

    public static void println(Object treeNode) {
        println(treeNode, System.out);
    }
    
    /**
     * Print out a description of a tree node.
     */
    public static void println(Object treeNode, PrintStream out) {
        
        // A Document is described through its root. Null and other types print a message instead
        // of throwing.
        if (treeNode instanceof Document) {
            treeNode = ((Document) treeNode).getRoot();
        }
        
        if (treeNode instanceof DocumentNode) {
            out.println(describeTreeNode((DocumentNode) treeNode, ""));
        } else {
            if (treeNode == null) {
                out.println("A null pointer was provided, so this method cannot describe it.");
            } else {
                out.println("The object of type \"" + treeNode.getClass().getName() + "\" " +
                    "is not a DocumentNode, so this method cannot describe it.");
            }
        }
    }
    
    /**
     * Search a branch of the tree (DocumentNodes only) until you determine whether
     * or not a given parent contains a given child.
     */
    public static boolean parentContains(DocumentNode parent, DocumentNode child) {
        // Depth-first search of every descendant. The parent itself is not counted, so
        // parentContains(x, x) is false unless x lies below itself.
        for (int i = 0; i < getChildCount(parent); i++) {
            DocumentNode c = parent.getChildAt(i);
            
            if (c == child) return true;
            // A node listed as its own child is reported, and that branch stops with false instead
            // of recursing forever.
            if (c == parent) {
                System.err.println("TreePosition: parent.getChildAt(" + i + ")==parent.");
                TreePosition.println(parent);
                Thread.dumpStack();
                return false;
            } else {
                if (parentContains(c, child)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Move the current insertion point to the next sibling of the insertion point.
     */
    public void increment() {
        // With no sibling the point moves to just after the first child. Otherwise it moves one
        // child later.
        if (sibling == null) {
            sibling = parent.getChildAt(0);
        } else {
            sibling = parent.getChildAt(parent.getIndex(sibling) + 1);
        }
    }
    
    /**
     * Move the current insertion point into the next sibling of the insertion
     * point.
     */
    public void incrementInto() {
        // The new parent is the child just after the insertion point, and the point becomes its
        // start.
        if (sibling == null) {
            parent = parent.getChildAt(0);
        } else {
            parent = parent.getChildAt(parent.getIndex(sibling) + 1);
        }
        sibling = null;
    }
    
    /**
     * Move the current insertion point to the previous sibling of the insertion
     * point.  If the current insertion point could only move up one level then
     * do so.
     */
    public void moveUp() {
        // With a sibling the point moves one child earlier, reaching the start of the parent from
        // index 0.
        if (sibling != null) {
            int i = parent.getIndex(sibling);
            if (i > 0) {

                sibling = parent.getChildAt(--i);
            } else {
                
                sibling = null;
            }
        } else {
            // The parent is no longer a child at this level.
            DocumentNode child = parent;
            // The point leaves the parent and lands just before it in the grandparent. If P is at
            // index 2 in G, the sibling becomes G's child 1, so an insert lands at 2, ahead of P.
            // The parent must itself have a parent here.
            parent = child.getParent();
            
            int i = parent.getIndex(child);
            if (i > 0) {
                sibling = parent.getChildAt(--i);
            } else {
                sibling = null;
            }
        }
    }
    
    /**
     * Get a TreePath for a DocumentNode node.
     */
    public static TreePath getPath(DocumentNode node, DocumentNode root) {
        // The path runs from root down to node. It is null unless root is node itself or one of
        // node's ancestors, and that includes a null root.
        if (node == null)
            return null;
        
        // Handle the special case where this node *is* the root.
        if (node == root)
            return new TreePath(new DocumentNode[] { root });
            
        // For R → A → N with root R, the loop stops on R with count 3, giving [R, A, N].
        int count = 1;
        DocumentNode block;
        // Find:
        // - a node that doesn't have a parent
        // - the root that we're searching from
        //  -- this happens if the user specifies a document root that is
        //      not the same as the document root for this node - for secondary
        //      documents, for instance.
        for (block = node;
            (block.getParent() != null) && (block != root);
            block = block.getParent()) 
        {
            count++;
        };
        
        if ((block.getParent() == null) && (block != root))
            return null;
        
        // Get the ancestor nodes into the path array.
        DocumentNode[] n = new DocumentNode[count];
        block = node;

        // Filled from the end, so index 0 holds root and the last slot holds node.
        for (int i = n.length - 1; i >= 0; i--) {
            n[i] = block;
            block = block.getParent();
        }
        
        return new TreePath(n);
    }
    
    /**
     * Return the TreePath for a specified node in a specified tree.
     */
    public static TreePath getTreeNodePath(TreeNode node, TreeNode root) {
        // node must be a view, while root may be null or a view.
        if (!(node instanceof TreeNodeView) || 
        	((root != null) && !(root instanceof TreeNodeView))) {
            throw new IllegalArgumentException("TreePosition.getPath cannot be called for generic TreeNode instances");
        }
        
        DocumentNode realNode = ((TreeNodeView) node).getDocumentNode();
        DocumentNode realRoot = null;
        if (root != null) {
        	 realRoot =  ((TreeNodeView) root).getDocumentNode();
        }
        TreePath path = getPath(realNode, realRoot);
        return getTreeNodePathForDocumentNodePath(path);
    }
    
    /**
     * Internal method used to map a DocumentNode-based TreePath into a TreeNode-based
     * TreePath.
     */
    private static TreePath getTreeNodePathForDocumentNodePath(TreePath path) {
        // The model holds tree node views, since NodeInserter inserts getTreeNodeView(), so each
        // path component is converted to its view. A null path stays null.
        if (path != null) {
            List pathList = Arrays.asList(path.getPath());
            int numNonDocumentNodes = CollectionUtils.countMatches(pathList,
                new NotPredicate(new InstanceofPredicate(DocumentNode.class)));
                
            if (numNonDocumentNodes > 0) {
                throw new IllegalArgumentException("TreePosition.getTreeNodePathForDocumentNodePath called with non-DocumentNode path");
            }
            
            DocumentNode[] realPath = DocumentNodeUtils.toDocumentNodeArray(pathList);
            return new TreePath(DocumentNodeUtils.getTreeNodeArrayForDocumentNodeArray(realPath));
        } else {
            return null;
        }
    }
    
    /**
     * Get a TreePath for a DocumentNode node.
     */
    public static TreePath[] getPaths(DocumentNode[] nodes, DocumentNode root) {
        // An entry is null for each node that is not under root.
        TreePath[] p = new TreePath[nodes.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = getPath(nodes[i], root);
        }
        
        return p;
    }
    
    /**
     * Return an array of TreePath instances for the node array provided.
     */
    public static TreePath[] getTreeNodePaths(TreeNode[] treeNodes) {
    
        // Map from the TreeNode array to a DocumentNode array
        DocumentNode[] documentNodes = DocumentNodeUtils.getDocumentNodeArrayForTreeNodeArray(treeNodes);
        
        // Get the DocumentNode-based paths
        TreePath[] documentNodePaths = getPaths(documentNodes);
        
        // Since each one of these represents an array object that is a DocumentNode array,
        // convert the paths into a set of array objects that are instead TreeNode arrays.
        TreePath[] treeNodePaths = new TreePath[documentNodePaths.length];
        // Unlike the overload below, each path runs to the topmost ancestor with no root bound.
        for (int i = 0; i < documentNodePaths.length; i++) {
            treeNodePaths[i] = getTreeNodePathForDocumentNodePath(documentNodePaths[i]);
        }
        return treeNodePaths;
    }
    
    /**
     * Return an array of TreePath instances for the node array provided.
     */
    public static TreePath[] getTreeNodePaths(TreeNode[] treeNodes, TreeNode root) {
        // root must be a view, and a null root is rejected as well.
        if (!(root instanceof TreeNodeView)) {
            throw new IllegalArgumentException("TreePosition cannot accept generic TreeNode instances");
        }
        
        // Map from the TreeNode array to a DocumentNode array
        DocumentNode[] documentNodes = DocumentNodeUtils.getDocumentNodeArrayForTreeNodeArray(treeNodes);
        
        // Get the DocumentNode-based paths
        TreePath[] documentNodePaths = getPaths(documentNodes, ((TreeNodeView) root).getDocumentNode());
        
        // Since each one of these represents an array object that is a DocumentNode array,
        // convert the paths into a set of array objects that are instead TreeNode arrays.
        TreePath[] treeNodePaths = new TreePath[documentNodePaths.length];
        for (int i = 0; i < documentNodePaths.length; i++) {
            treeNodePaths[i] = getTreeNodePathForDocumentNodePath(documentNodePaths[i]);
        }
        return treeNodePaths;
    }

    /**
     * Get a TreePath for a DocumentNode node.
     */
    public static TreePath[] getPaths(DocumentNode[] nodes) {
        TreePath[] p = new TreePath[nodes.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = getPath(nodes[i]);
        }
        
        return p;
    }
    
    /**
     * Get a TreePath for a DocumentNode node.
     */
    public static TreePath getPath(DocumentNode node) {
        // Always runs to the topmost ancestor. For R → A → N the count is 3 and the path is [R, A,
        // N].
        if (node == null) {
            return new TreePath(new Object[0]);
        }
        
        int count = 1;
        DocumentNode block;
        for (block = node; block.getParent() != null; block = block.getParent()) {
            count++;
        }
        
        // Get the ancestor nodes into the path array.
        DocumentNode[] n = new DocumentNode[count];
        block = node;
        for (int i = n.length - 1; i >= 0; i--) {
            n[i] = block;
            block = block.getParent();
        }
        return new TreePath(n);
    }
}
