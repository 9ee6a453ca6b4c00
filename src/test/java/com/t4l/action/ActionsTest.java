/*
 * Tests undoable document actions: adding nodes through the action manager, undo and redo,
 * combining steps, and refusing actions on locked members. editorInFrame shows the editor's
 * document in an ApplicationFrame and appends each tree-model event to the static events string.
 * That string is never cleared, so the expected sequence holds only while one test builds a frame.
 * Step logs its do and undo to a shared buffer, so the order of calls can be checked.
 */
package com.t4l.action;

import static org.junit.Assert.*;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.Test;

import com.t4l.doc.DocumentEditor;
import com.t4l.doc.DocumentManager;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.tree.Document;
import com.t4l.tree.DocumentNode;
import com.t4l.tree.TreePosition;
import com.t4l.visual.VisualGroup;
import com.t4l.visual.VisualMember;

public class ActionsTest {
	/** An action that records its steps in a shared log. */
	static class Step extends Action {
		StringBuffer log;
		String name;

		Step(DocumentEditor e, DocumentNode n, StringBuffer log, String name) throws LockedException {
			super(e, new DocumentNode[] { n });
			this.log = log;
			this.name = name;
		}
		protected void doWork() { log.append("do " + name + ";"); }
		protected void undoWork() { log.append("undo " + name + ";"); }
		/**
		 * Returning false keeps each step its own action.
		 */
		protected boolean concatenateAfter(Action earlier) { return false; }
	}

	static String events = "";

	static DocumentEditor editorInFrame(Document doc) {
		DocumentManager manager = new DocumentManager();
		DocumentEditor editor = new DocumentEditor(doc);
		manager.add(editor);
		ApplicationFrame frame = new ApplicationFrame("test", manager);
		frame.getTreeModel().addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) {}
			public void treeNodesInserted(TreeModelEvent e) { events += "inserted " + e.getChildIndices().length + ";"; }
			public void treeNodesRemoved(TreeModelEvent e) { events += "removed;"; }
			public void treeStructureChanged(TreeModelEvent e) { events += "structure;"; }
		});
		return editor;
	}

	@Test
	public void anAddIsOneUndoableStepThatKeepsIDs() throws Exception {
		Document doc = new Document();
		DocumentEditor editor = editorInFrame(doc);
		DocumentNode root = doc.getRoot(), first = new DocumentNode(), a = new DocumentNode(), b = new DocumentNode();
		// The first add puts first at index 0; the second inserts a and b at index 1, giving
		// first, a, b, so b sits at index 2.
		editor.getActionManager().perform(new AddAction(editor, root, first, false, AddAction.TYPE_NORMAL));
		AddAction add = new AddAction(editor, TreePosition.forChildIndex(root, 1), new DocumentNode[] { a, b }, false, AddAction.TYPE_DRAGGED);
		editor.getActionManager().perform(add);
		assertSame(b, root.getChildAt(2));
		// Performing the add gives each new node its own ID, which the document maps back to the
		// node.
		long idA = a.getID(), idB = b.getID();
		assertTrue(idA != -1 && idA != idB);
		assertSame(a, doc.getObjectID(idA));
		assertNotSame(AddAction.TYPE_CLONED, add.getType());

		// One undo takes out both a and b, so the two nodes form a single step and their IDs no
		// longer resolve.
		assertTrue(editor.getActionManager().undo());
		assertEquals(1, root.getChildCount());
		assertNull(doc.getObjectID(idA));
		// Recommit fails while the action is undone.
		try {
			add.recommit();
			fail();
		} catch (RuntimeException e) {
		}
		// Redo inserts new copies under the old IDs, so callers must look nodes up by ID instead
		// of keeping references.
		assertTrue(editor.getActionManager().redo());
		DocumentNode copy = doc.getObjectID(idA);
		assertNotSame(a, copy);
		assertSame(copy, root.getChildAt(1));
		assertEquals(idB, root.getChildAt(2).getID());
		// Each node inserted or removed by these actions gives its own event with one child index.
		assertEquals("inserted 1;structure;inserted 1;inserted 1;removed;removed;inserted 1;inserted 1;", events);
		// A child added after redo is kept by recommit, so the undo and redo that follow restore
		// the copy with that child.
		copy.addAll(0, java.util.Arrays.asList(new DocumentNode[] { new DocumentNode() }));
		add.recommit();
		add.undoAction();
		add.doAction();
		assertEquals(1, doc.getObjectID(idA).getChildCount());
	}

	@Test
	public void combinedStepsRunInOrderAndUndoInReverse() throws Exception {
		Document doc = new Document();
		DocumentEditor editor = new DocumentEditor(doc);
		DocumentNode n = new DocumentNode();
		StringBuffer log = new StringBuffer();
		Step one = new Step(editor, n, log, "1"), two = new Step(editor, n, log, "2");
		CombinedAction both = new CombinedAction(one, two);
		// Both steps change the same node n, so it is reported once.
		assertEquals(1, both.getChangedObjects(false).length);
		// The check matches the class name ActionsTest$Step written in capitals, so case does not
		// count.
		assertTrue(both.containsAction("ACTIONSTEST$STEP"));
		assertFalse(both.containsAction("AddAction"));
		editor.getActionManager().perform(both);
		editor.getActionManager().undo();
		assertEquals("do 1;do 2;undo 2;undo 1;", log.toString());
		try {
			// Steps with different editors cannot be combined.
			new CombinedAction(one, new Step(new DocumentEditor(doc), n, log, "3"));
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void aLockedMemberOrAncestorRefusesTheAction() throws Exception {
		DocumentEditor editor = new DocumentEditor(new Document());
		VisualMember group = new VisualGroup();
		DocumentNode inside = new DocumentNode();
		group.addAll(0, java.util.Arrays.asList(new DocumentNode[] { inside }));
		// Locking the group refuses actions on the group and on any node inside it.
		group.setLocked(true);
		DocumentNode[] locked = { group, inside };
		for (int i = 0; i < locked.length; i++) {
			try {
				new Step(editor, locked[i], new StringBuffer(), "x");
				fail();
			} catch (LockedException e) {
			}
		}
		// Adding the locked group itself to the root is still allowed.
		new AddAction(editor, editor.getDocument().getRoot(), group, false, AddAction.TYPE_NORMAL).doAction();
		group.setLocked(false);
		new Step(editor, inside, new StringBuffer(), "x");
	}
}
