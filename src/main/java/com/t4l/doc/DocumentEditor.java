package com.t4l.doc;

import javax.swing.JFrame;

import com.t4l.action.ActionManager;
import com.t4l.tree.Document;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualCanvas;

/**
 * The controller of one document: the document, its selection, its undo stack and the frame
 * that shows it.
 */
public class DocumentEditor {
	private Document document;
	private SelectionModel selectionModel = new SelectionModel();
	private ActionManager actionManager = new ActionManager();
	private JFrame rootFrame;

	public DocumentEditor(Document document) {
		this.document = document;
		document.setEditor(this);
	}

	public Document getDocument() {
		return document;
	}

	/** The document's name (its root's value "name"), or "Untitled". */
	public String getName() {
		Object name = document.getValue("name");
		return name == null ? "Untitled" : name.toString();
	}

	public SelectionModel getSelectionModel() {
		return selectionModel;
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	/** "VisualCanvas" gives the first canvas of the document; any other key gives dflt. */
	public Object get(String key, Object dflt) {
		if (key.equals("VisualCanvas")) {
			Object canvas = findCanvas(document.getRoot());
			if (canvas != null) return canvas;
		}
		return dflt;
	}

	private static VisualCanvas findCanvas(DocumentNode node) {
		if (node instanceof VisualCanvas) return (VisualCanvas) node;
		for (int i = 0; i < node.getChildCount(); i++) {
			VisualCanvas c = findCanvas(node.getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}

	/** The frame that shows the document; may be null. */
	public JFrame getRootFrame() {
		return rootFrame;
	}

	public void setRootFrame(JFrame frame) {
		rootFrame = frame;
	}
}
