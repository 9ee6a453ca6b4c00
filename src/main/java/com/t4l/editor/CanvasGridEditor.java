/*
 * Grid settings for the canvas of the selected document: reads come straight from the VisualCanvas
 * stored in the selected DocumentEditor, while each setter wraps the change in a ChangeGridAction
 * and hands it to that editor's action manager. The constructor registers a listener on the
 * DocumentManager so the panel is refreshed after every performed ChangeGridAction. Every setter
 * needs a selected document editor and throws NullPointerException without one. Size, color and
 * visibility setters return early when the canvas already holds the requested value, so no action
 * is recorded for them.
 */
package com.t4l.editor;

import com.t4l.action.LockedException;
import com.t4l.awt.MeasuredDimension2D;
import com.t4l.doc.DocumentEditor;
import com.t4l.doc.DocumentManager;
import com.t4l.doc.SelectionModel;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.action.ChangeGridAction;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class CanvasGridEditor extends Editor {
	public static final String CANVAS_GRID_EDITOR_KEY = "canvas grid editor key";
    DocumentManager docManager;
    SelectionModel selectionModel;
    
    public boolean isGridVisible() {
    	VisualCanvas c = getCanvas();
    	
    	// With no document selected there is no canvas, so the grid reports itself hidden.
    	if (c == null) {
    		return false;
    	}
    	
    	return c.isGridVisible();
    }
    
    public void setGridSize(MeasuredDimension2D newSize, Object eventKey) {
    	DocumentEditor docEditor = getDocumentEditor();
    	
    	if (docEditor == null) {
    		throw new NullPointerException ("There doesn't appear to be a document editor open/selected.");
    	}
    	
    	VisualCanvas canvas = getCanvas();
    	MeasuredDimension2D d = canvas.getGridSize();
    	
    	// An unchanged size returns before any action is built, so nothing reaches the action
    	// manager.
    	if (d.equals(newSize)) {
    		return;
    	}
    	
    	try {
    		ChangeGridAction action = new ChangeGridAction(docEditor, canvas, newSize, eventKey);
    		// A LockedException from perform ends the call with the grid unchanged and nothing
    		// reported to the caller.
    		docEditor.getActionManager().perform(action);
    	} catch (LockedException e) {}
    }
    
    public void setAutoAlign(boolean b) {
    	DocumentEditor docEditor = getDocumentEditor();
    	
    	if (docEditor == null) {
    		throw new NullPointerException ("There doesn't appear to be a document editor open/selected.");
    	}
    	
    	VisualCanvas canvas = getCanvas();
    	
    	try {
    		// Unlike the other setters there is no comparison with the current canvas state, so an
    		// action is performed on every call.
    		ChangeGridAction action = new ChangeGridAction(docEditor, canvas, 4, b);
    		docEditor.getActionManager().perform(action);
    	} catch (LockedException e) {}
    }
    
    public void setGridColor(Color newColor, Object eventKey) {
    	DocumentEditor docEditor = getDocumentEditor();
    	
    	if (docEditor == null) {
    		throw new NullPointerException ("There doesn't appear to be a document editor open/selected.");
    	}
    	
    	VisualCanvas canvas = getCanvas();
    	Color c = canvas.getGridColor();
    	
    	if (c.equals(newColor)) {
    		return;
    	}
    	
    	try {
    		ChangeGridAction action = new ChangeGridAction(docEditor, getCanvas(), newColor, eventKey);
    		docEditor.getActionManager().perform(action);
    	} catch (LockedException e) {}
    }
    
    public void setGridVisible(boolean newState) {
    	DocumentEditor docEditor = getDocumentEditor();
    	
    	if (docEditor == null) {
    		throw new NullPointerException ("There doesn't appear to be a document editor open/selected.");
    	}
    	
    	VisualCanvas canvas = getCanvas();
    	boolean b = canvas.isGridVisible();
    	
    	if (b == newState) {
    		return;
    	}
    	
    	try {
    		ChangeGridAction action = new ChangeGridAction(docEditor, getCanvas(), 0, newState);
    		docEditor.getActionManager().perform(action);
    	} catch (LockedException e) {}
    }
    
    
    public void setGridPermanent(boolean newState) {
    	DocumentEditor docEditor = getDocumentEditor();
    	
    	if (docEditor == null) {
    		throw new NullPointerException ("There doesn't appear to be a document editor open/selected.");
    	}
    	
    	VisualCanvas canvas = getCanvas();
    	boolean b = canvas.isGridPermanent();
    	
    	// The early return needs both an unchanged flag and a visible grid; while the grid is
    	// hidden an action is performed even if the permanent flag already equals newState.
    	if (b == newState && canvas.isGridVisible()) {
    		return;
    	}
    	
    	try {
    		ChangeGridAction action = new ChangeGridAction(docEditor, getCanvas(), 3, newState);
    		docEditor.getActionManager().perform(action);
    	} catch (LockedException e) {}
    }

	public CanvasGridEditor (SelectionModel s, DocumentManager m) {
        super (s);
        // The listener filters on the event source, so only performed ChangeGridAction instances
        // cause updatePanel to run.
        m.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() instanceof ChangeGridAction) {
                    updatePanel();
                }
            }
        });
        selectionModel = s;
        docManager = m;
        m.set(CANVAS_GRID_EDITOR_KEY, this);
    }

    /**
     * The selected editor is looked up on each call, so the result follows whichever document is
     * selected at that moment and is null when none is.
     */
    public DocumentEditor getDocumentEditor() {
        return docManager.getSelectedDocumentEditor();
    }

	
	
    public VisualCanvas getCanvas() {
        DocumentEditor docEditor = docManager.getSelectedDocumentEditor();
        if (docEditor == null) {
            return null;
        }
        // The canvas is kept in the document editor under the key "VisualCanvas" and the result is
        // cast without a type check.
        return (VisualCanvas)docEditor.get("VisualCanvas", null);
    }


    /**
     *  Decide whether this editor should be visible
     */
    public boolean shouldShow() {
        Object obj = getLeadingSelection();
        return acceptsObject(obj);
    }

    public boolean acceptsObject(Object obj) {
	return obj instanceof VisualCanvas;
    }
    
    /**
     * Reads the selection model rather than the selected document: a canvas as leading selection
     * wins, otherwise the first canvas in selection order, and false when nothing selected is a
     * canvas.
     */
    public boolean isAutoalignOn() {
    	Object l = selectionModel.getLeadingSelection();
    	
    	if (l instanceof VisualCanvas) {
    		return isAutoalignOn((VisualCanvas)l);
    	}
    	
    	Object[] obj = selectionModel.getSelection();
    	
    	for (int a = 0; a < obj.length; a++) {
    		if (obj[a] instanceof VisualCanvas) {
    			return isAutoalignOn((VisualCanvas)obj[a]);
    		}
    	}
    	
    	return false;
    }
    
    public boolean isAutoalignOn (VisualCanvas c) {
    	return c.getGuides().isGridSnapOn();
    }
    
    public int getUnits() {
    	VisualCanvas c = getCanvas();
    	
    	// Returns 0 when no document is selected.
    	if (c == null) {
    		return 0;
    	}
    	
    	return c.getUnits();
    }
}
