/*
 * Exercises TreePosition, a cursor made of a parent and the sibling just before the gap it points
 * to, against a small Document tree. children builds fresh nodes and attaches them. model wraps
 * the root's tree-node view in a DefaultTreeModel whose listener appends each event kind to the
 * shared events string. nodes lists a parent's children so orders can be compared. The tests cover
 * position factories and moves, inserts and removals through the model, listener failures on the
 * event thread, and TreePath building for a JTree.
 */
package com.t4l.tree;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class TreePositionTest {
	/** A node that takes no children. */
	static class Leaf extends DocumentNode {
		/**
		 * Refusing every child lets the tests reach the paths where an insert is rejected or
		 * placed beside this node instead.
		 */
		public boolean canAcceptChild(DocumentNode child) { return false; }
	}

	static DocumentNode[] children(DocumentNode parent, int n) {
		DocumentNode[] c = new DocumentNode[n];
		for (int i = 0; i < n; i++) c[i] = new DocumentNode();
		// Every call here targets a childless parent, so the new nodes become children 0 to n-1 in
		// array order.
		parent.addAll(0, Arrays.asList(c));
		return c;
	}

	/**
	 * Shared by every test; the insert test resets it before the steps whose events it checks.
	 */
	static String events = "";

	static DefaultTreeModel model(Document doc) {
		DefaultTreeModel model = new DefaultTreeModel(doc.getRoot().getTreeNodeView());
		model.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) { events += "inserted;"; }
			public void treeNodesRemoved(TreeModelEvent e) { events += "removed;"; }
			public void treeStructureChanged(TreeModelEvent e) { events += "structure;"; }
		});
		return model;
	}

	@Test
	public void positionsPointBetweenChildrenAndAnswerTreeQueries() {
		Document doc = new Document();
		DocumentNode root = doc.getRoot();
		DocumentNode[] c = children(root, 4);
		DocumentNode[] d = children(c[1], 2);
		// forChildIndex(root, 3) points between c[2] and c[3], so its sibling is c[2]. A position
		// before the first child has a null sibling.
		assertSame(c[2], TreePosition.forChildIndex(root, 3).sibling);
		assertNull(TreePosition.forPreviousSibling(c[0]).sibling);
		assertSame(c[0], TreePosition.forNode(c[1]).sibling);
		assertSame(c[3], TreePosition.forNewChild(root).sibling);
		// The clone keeps its own sibling, so incrementing p leaves copy at c[0].
		TreePosition p = TreePosition.forSibling(c[0]);
		TreePosition copy = (TreePosition) p.clone();
		p.increment();
		assertSame(c[1], p.sibling);
		assertSame(c[0], copy.sibling);
		p.moveUp();
		// After these two steps p sits before c[1]'s first child, which is why its sibling is
		// null.
		p.incrementInto();
		assertSame(c[1], p.parent);
		assertNull(p.sibling);
		// Moving up leaves c[1] and points just before it in root, so the sibling becomes c[0].
		p.moveUp();
		assertSame(root, p.parent);
		assertSame(c[0], p.sibling);
		p.setTreeNodePosition(d[0].getTreeNodeView(), c[1].getTreeNodeView());
		assertSame(c[1], p.parent);
		assertSame(c[1], TreePosition.findCommonParent(d[0], d[1]));
		// c[1] holds d[1], yet it is not counted as its own parent, so the common parent of all
		// three is root.
		assertSame(root, TreePosition.findCommonParent(new DocumentNode[] { d[1], c[3], c[1] }));
		assertTrue(TreePosition.parentContains(root, d[1]));
		assertFalse(TreePosition.parentContains(c[2], d[1]));
		assertFalse(TreePosition.canAcceptChild(new Leaf(), c, true));
		assertEquals(4, TreePosition.describeTreeNode(root).split("\n").length - 1);
		// The form with an indent prefix reaches down the whole subtree, since it lists d[1], a
		// grandchild of root.
		assertTrue(TreePosition.describeTreeNode(root, "").contains("id = " + d[1].getID()));
		// Selecting d[1] through an editor on doc is what makes its description end in [selected]
		// while its sibling's does not.
		new com.t4l.doc.DocumentEditor(doc).getSelectionModel().setSelection(new DocumentNode[] { d[1] });
		assertTrue(TreePosition.describeTreeNode(d[1], "").endsWith("[selected]\n") && !TreePosition.describeTreeNode(d[0], "").contains("[selected]"));
		// Indices run from the root down: d[1] is child 1 of c[1], which is child 1 of root.
		// getObjectAtPosition walks the same indices back.
		assertArrayEquals(new int[] { 1, 1 }, d[1].getTreePosition());
		assertSame(d[1], doc.getObjectAtPosition(d[1].getTreePosition()));
		try {
			// A node outside the tree shares no parent with d[0], and the call throws
			// IllegalArgumentException.
			TreePosition.findCommonParent(d[0], new DocumentNode());
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void insertsAndMovesGoThroughTheModelOnTheEventThread() throws Exception {
		Document doc = new Document();
		DocumentNode root = doc.getRoot();
		DefaultTreeModel model = model(doc);
		DocumentNode[] c = children(root, 3);
		DocumentNode fresh = new DocumentNode();
		events = "";
		TreePosition at = TreePosition.forSibling(c[2]);
		// c[0] is moved out before both nodes go in after c[2]. The model therefore reports one
		// removal and two insertions, and the order becomes c[1], c[2], c[0], fresh. insertNode
		// returns the same position object.
		assertSame(at, at.insertNode(new DocumentNode[] { c[0], fresh }, model, false));
		assertEquals(Arrays.asList(new DocumentNode[] { c[1], c[2], c[0], fresh }), nodes(root));
		assertEquals("removed;inserted;inserted;", events);
		events = "";
		// c[0] already follows c[2], so this insert changes nothing and fires no event, yet it
		// still returns a position.
		assertNotNull(TreePosition.forSibling(c[2]).insertNode(new DocumentNode[] { c[2], c[0] }, model, false));
		assertEquals("", events);
		// With a null model the node is moved directly: c[2] becomes c[1]'s child, which leaves
		// root with c[1], c[0] and fresh.
		TreePosition.forNewChild(c[1]).insertNode(c[2], null, false);
		assertSame(c[1], c[2].getParent());
		assertEquals(3, root.getChildCount());
		try {
			// Putting c[1] under its own child c[2] would form a cycle, so the call throws.
			TreePosition.forNewChild(c[2]).insertNode(c[1], model, false);
			fail();
		} catch (RuntimeException e) {
		}
		Leaf leaf = new Leaf();
		TreePosition.forNewChild(root).insertNode(leaf, model, false);
		DocumentNode x = new DocumentNode();
		// leaf refuses children. Without the last flag the insert returns null; with it, x goes
		// into root right after leaf.
		assertNull(TreePosition.forNewChild(leaf).insertNode(x, model, false));
		assertNotNull(TreePosition.forNewChild(leaf).insertNode(x, model, true));
		assertSame(root, x.getParent());
		assertSame(leaf, root.getChildAt(root.getIndex(x) - 1));
		// One call removes both nodes, which detaches x and empties c[1].
		TreePosition.removeNodeFromParent(model, new DocumentNode[] { x, c[2] });
		assertNull(x.getParent());
		assertEquals(0, c[1].getChildCount());
		DocumentNode y = new DocumentNode();
		// A null entry in the array is skipped and y is still inserted. A null array yields null.
		assertNotNull(TreePosition.forNewChild(c[1]).insertNode(new DocumentNode[] { null, y }, model, false));
		assertSame(c[1], y.getParent());
		assertNull(TreePosition.forNewChild(c[1]).insertNode((DocumentNode[]) null, model, false));
	}

	@Test
	public void aFailedInsertOrRemovalIsNotRunAgainOffTheEventThread() throws Exception {
		Document doc = new Document();
		DefaultTreeModel model = new DefaultTreeModel(doc.getRoot().getTreeNodeView());
		// Holds one entry per listener call, true when that call ran on the event dispatch thread.
		final java.util.List onEventThread = new java.util.ArrayList();
		model.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) { treeStructureChanged(e); }
			public void treeNodesRemoved(TreeModelEvent e) { treeStructureChanged(e); }
			public void treeStructureChanged(TreeModelEvent e) {
				onEventThread.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
				// Failing every callback shows the model work is handed to the event thread and
				// its exception is thrown back to the caller.
				throw new IllegalStateException("a listener fails");
			}
		});
		DocumentNode node = new DocumentNode();
		try {
			TreePosition.forNewChild(doc.getRoot()).insertNode(node, model, false);
			fail();
		} catch (IllegalStateException e) {
		}
		try {
			TreePosition.removeNodeFromParent(model, new DocumentNode[] { node });
			fail();
		} catch (IllegalStateException e) {
		}
		// Two entries, both true: one call per operation, each on the event thread, and none
		// repeated on the test thread after the failure.
		assertEquals(Arrays.asList(new Boolean[] { Boolean.TRUE, Boolean.TRUE }), onEventThread);
	}

	/**
	 * Copies a parent's children into a list in index order, so whole orders can be compared with
	 * equals.
	 */
	static java.util.List nodes(DocumentNode parent) {
		java.util.List list = new java.util.ArrayList();
		for (int i = 0; i < parent.getChildCount(); i++) list.add(parent.getChildAt(i));
		return list;
	}

	@Test
	public void pathsRunFromTheRootAndSelectInAJTree() throws Exception {
		final Document doc = new Document();
		DocumentNode[] c = children(doc.getRoot(), 2);
		final DocumentNode[] d = children(c[1], 1);
		// The path starts at the given top node c[1] rather than at the document root. c[0] is not
		// an ancestor of d[0], so there is no path from it.
		assertEquals(Arrays.asList(new Object[] { c[1], d[0] }), Arrays.asList(TreePosition.getPath(d[0], c[1]).getPath()));
		assertNull(TreePosition.getPath(d[0], c[0]));
		// Without a top node the path runs from the root: root, c[1] and d[0], three elements.
		assertEquals(3, TreePosition.getPaths(d)[0].getPathCount());
		final TreePath path = TreePosition.getTreeNodePaths(new javax.swing.tree.TreeNode[] { d[0].getTreeNodeView() }, doc.getRoot().getTreeNodeView())[0];
		assertEquals(path, TreePosition.getTreeNodePath(d[0].getTreeNodeView(), doc.getRoot().getTreeNodeView()));
		assertNull(TreePosition.getTreeNodePath(d[0].getTreeNodeView(), null));
		final Object[] selected = new Object[1];
		// The JTree is built and used on the event thread through invokeAndWait, and the selected
		// node comes back through the array.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTree tree = new JTree(new DefaultTreeModel(doc.getRoot().getTreeNodeView()));
				tree.setSelectionPath(path);
				selected[0] = tree.getSelectionPath().getLastPathComponent();
			}
		});
		assertSame(d[0].getTreeNodeView(), selected[0]);
		try {
			// An empty node array with a root from outside the document throws
			// IllegalArgumentException.
			TreePosition.getTreeNodePaths(new javax.swing.tree.TreeNode[0], new javax.swing.tree.DefaultMutableTreeNode());
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
