package com.t4l.doc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The application's open documents, one of them selected. Its action listeners hear every
 * action performed, undone or redone in any of them.
 */
public class DocumentManager {
	private Vector editors = new Vector();
	private DocumentEditor selected;
	private Vector listeners = new Vector();
	private Hashtable registry = new Hashtable();
	private Vector changeListeners = new Vector();

	/** Adds the editor's document and selects it. */
	public void add(DocumentEditor editor) {
		editors.add(editor);
		editor.getActionManager().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < listeners.size(); i++) {
					((ActionListener) listeners.get(i)).actionPerformed(e);
				}
			}
		});
		selected = editor;
		for (int i = 0; i < changeListeners.size(); i++) {
			((ChangeListener) changeListeners.get(i)).stateChanged(new ChangeEvent(this));
		}
	}

	/** Hears each change of the selected document. */
	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	/** May be null. */
	public DocumentEditor getSelectedDocumentEditor() {
		return selected;
	}

	/** Registers an object, such as an editor, under a name. */
	public void set(String key, Object value) {
		registry.put(key, value);
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}
}
