package com.t4l.action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.t4l.doc.DocumentEditor;
import com.t4l.io.FileManager;
import com.t4l.tree.Document;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualMember;

/**
 * One undoable step on a document. doAction and undoAction run the subclass's work and record
 * the state: 0 new, 1 done, 2 undone.
 */
public abstract class Action {
	protected DocumentEditor docEditor;
	/** The IDs of the affected objects. */
	protected long[] objectIDs;
	private DocumentNode[] changed;
	private DocumentNode[] selectionBefore, selectionAfter;
	private Document document;
	private int state = 0;

	/** The selection before and after is the editor's current selection. */
	public Action(DocumentEditor e, DocumentNode[] changed) throws LockedException {
		this(e, changed, getSelection(e), getSelection(e));
	}

	private static DocumentNode[] getSelection(DocumentEditor e) {
		return e == null ? new DocumentNode[0] : e.getSelectionModel().getSelection();
	}

	/** Throws LockedException when abortIfLocked() and a changed node (or an ancestor) is locked. */
	public Action(DocumentEditor e, DocumentNode[] changed, DocumentNode[] selBefore, DocumentNode[] selAfter) throws LockedException {
		docEditor = e;
		this.changed = cloneArray(changed);
		objectIDs = new long[changed.length];
		for (int i = 0; i < changed.length; i++) {
			objectIDs[i] = changed[i].getID();
		}
		selectionBefore = selBefore;
		selectionAfter = selAfter;
		if (changed.length > 0) document = changed[0].getDocument();
		if (abortIfLocked()) {
			for (int i = 0; i < changed.length; i++) {
				for (DocumentNode n = changed[i]; n != null; n = isConsideringTree() ? n.getParent() : null) {
					if (n instanceof VisualMember && ((VisualMember) n).isLocked()) throw new LockedException();
				}
			}
		}
	}

	/** A shallow copy: the nodes stay the same objects. */
	protected static DocumentNode[] cloneArray(DocumentNode[] nodes) {
		DocumentNode[] copy = new DocumentNode[nodes.length];
		System.arraycopy(nodes, 0, copy, 0, nodes.length);
		return copy;
	}

	public DocumentEditor getDocumentEditor() {
		return docEditor;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document d) {
		document = d;
	}

	/**
	 * With resolve, each object is looked up again by its ID, so after an undo and redo the live
	 * copies are returned; an object not found stays as it was given.
	 */
	public DocumentNode[] getChangedObjects(boolean resolve) {
		if (!resolve) return changed;
		DocumentNode[] nodes = cloneArray(changed);
		for (int i = 0; i < nodes.length && i < objectIDs.length && getDocument() != null; i++) {
			DocumentNode n = getDocument().getObjectID(objectIDs[i]);
			if (n != null) nodes[i] = n;
		}
		return nodes;
	}

	/** The objects as they live in the document now. */
	public DocumentNode[] getChangedObjects() {
		return getChangedObjects(true);
	}

	public DocumentNode[] getSelectionBeforeAction() {
		return selectionBefore;
	}

	/** Whether the action changes what is drawn. */
	public boolean isVisual() {
		return true;
	}

	public void setSelectionBeforeAction(DocumentNode[] selection) {
		selectionBefore = selection;
	}

	public void setSelectionAfterAction(DocumentNode[] selection) {
		selectionAfter = selection;
	}

	protected DocumentNode[] getPath(Object[] nodes) {
		DocumentNode[] path = new DocumentNode[nodes.length];
		System.arraycopy(nodes, 0, path, 0, nodes.length);
		return path;
	}

	public int getState() {
		return state;
	}

	public boolean isTransparent() {
		return false;
	}

	public boolean abortIfLocked() {
		return true;
	}

	/** Whether the lock check also looks at the ancestors of the changed objects. */
	protected boolean isConsideringTree() {
		return true;
	}

	/** Serialises obj into a new temp file. */
	protected File writeObject(Object obj) {
		try {
			File file = FileManager.createTempFile();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
			return file;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected Object readObject(File file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void doAction() throws Exception {
		doWork();
		state = 1;
	}

	public void undoAction() throws Exception {
		undoWork();
		state = 2;
	}

	protected abstract void doWork() throws Exception;

	protected abstract void undoWork() throws Exception;

	/** Whether this action absorbs the earlier one (always of the same class) into one step. */
	protected abstract boolean concatenateAfter(Action earlier);
}
