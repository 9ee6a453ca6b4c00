package com.t4l.doc;

import javax.swing.JFrame;

import com.t4l.action.ActionManager;
import com.t4l.tree.Document;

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
	}

	public Document getDocument() {
		return document;
	}

	public SelectionModel getSelectionModel() {
		return selectionModel;
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	/** The frame that shows the document; may be null. */
	public JFrame getRootFrame() {
		return rootFrame;
	}

	public void setRootFrame(JFrame frame) {
		rootFrame = frame;
	}
}
