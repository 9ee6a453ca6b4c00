/*
 * Closes or opens the path of a selected shape by running a CloseShapeAction through the selected
 * document editor's action manager. The editor stores itself in the DocumentManager under
 * CLOSE_EDITOR_KEY and listens there so its panel refreshes after each performed CloseShapeAction.
 * It offers itself only for a leading selection that is a shape made of exactly one path.
 */
package com.t4l.editor;

import com.t4l.action.LockedException;
import com.t4l.doc.DocumentEditor;
import com.t4l.doc.DocumentManager;
import com.t4l.doc.SelectionModel;
import com.t4l.visual.VisualShape;
import com.t4l.visual.action.CloseShapeAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class CloseShapeEditor extends Editor {
	public static final String CLOSE_EDITOR_KEY = "close editor key";
    DocumentManager docManager;
	
	/**
	 * Static so it works with any document editor; the action gets only the editor and the flag,
	 * so which shapes change is decided inside CloseShapeAction, and a LockedException ends the
	 * call with nothing changed.
	 */
	public static void setShapesClosed (boolean b, DocumentEditor docEditor) {
		try {
	    	CloseShapeAction action = new CloseShapeAction(docEditor, b);
	    	docEditor.getActionManager().perform(action);
		} catch (LockedException e) {}
	}
	public boolean isClosed() {
		return isClosed(getShape());
	}

	/**
	 * Only path 0 is checked, which matches acceptsObject admitting shapes with exactly one path.
	 */
	public boolean isClosed (VisualShape shape) {
		return shape.isPathClosed(0);
	}

	public void setClosed(boolean b) {
		setShapesClosed(b, docManager.getSelectedDocumentEditor());
	}

    /**
     * As a field initializer this listener exists before the constructor body runs, so it can be
     * registered at the end of the constructor.
     */
    ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof CloseShapeAction) {
                updatePanel();
            }
        }
    };

    public DocumentManager getDocumentManager() {
        return docManager;
    }

    

    public CloseShapeEditor(SelectionModel selectionModel, DocumentManager docManager) {
        super (selectionModel);
        this.docManager = docManager;
        docManager.set(CLOSE_EDITOR_KEY, this);
        docManager.addActionListener(actionListener);
    }


    /**
     *  Decide whether this editor should be visible
     */
    public boolean shouldShow() {
        Object obj = getLeadingSelection();
        return acceptsObject(obj);
    }

    public boolean acceptsObject(Object obj) {
        if (obj instanceof VisualShape) {
        	if (((VisualShape)obj).getPathCount() == 1) {
        		return true;
        	} else {
        		return false;
        	}
        }
        return false;
    }

    /**
     * The leading selection is preferred; otherwise the first VisualShape in selection order is
     * used, and null when the selection holds none.
     */
    public VisualShape getShape() {
        Object obj = selectionModel.getLeadingSelection();
        if (obj instanceof VisualShape) {
            return (VisualShape)obj;
        } else {
            Object[] t = selectionModel.getSelection();
            for (int a = 0; a < t.length; a++) {
                if (t[a] instanceof VisualShape) {
                    return (VisualShape)t[a];
                }
            }
        }
        return null;
    }
	
}
