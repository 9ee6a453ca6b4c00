/*
 * Sets the alpha of every HasTransparency node in a selection as one undoable action and restores
 * the prior alpha on undo. Convenience constructors take the editor's current selection, box a
 * float into a Float and default the mode to 0; the main constructor filters the nodes and keeps
 * the selection unchanged after the action. doWork records old alphas once, concatenateAfter
 * passes them on between merged actions, and both doWork and undoWork switch visual members into
 * the action's mode only while alpha is set.
 */
package com.t4l.visual.action;

import com.t4l.action.Action;
import com.t4l.action.LockedException;
import com.t4l.awt.HasTransparency;
import com.t4l.doc.DocumentEditor;
import com.t4l.tree.DocumentNode;
import com.t4l.tree.DocumentNodeUtils;
import com.t4l.visual.VisualMember;

/**
 * This class describes an Action which will change the transparency of a bunch
 * of HasTransparency objects.
 */
public class SetTransparencyAction extends Action {

	Float newTransparency;
	/**
	 * Alpha of each changed object before the first merged action, filled in by the first doWork.
	 */
	Float[] oldTransparencies;
	/**
	 * Mode that visual members are switched into while their alpha is read or set; merging
	 * requires equal modes.
	 */
	int mode;
	Object eventKey;

    public SetTransparencyAction(DocumentEditor docEditor,
            float newTransparency, Object eventKey) throws LockedException {
        this(docEditor, docEditor.getSelectionModel().getSelection(),
                new Float(newTransparency), eventKey);
    }
    public SetTransparencyAction(DocumentEditor docEditor,
            Float newTransparency, Object eventKey) throws LockedException {
        this(docEditor, docEditor.getSelectionModel().getSelection(),
                newTransparency, eventKey);
    }
    public SetTransparencyAction(DocumentEditor docEditor,
            DocumentNode[] obj, float newTransparency, Object eventKey)
            throws LockedException {
        this(docEditor, obj, new Float(newTransparency),
                0, eventKey);
    }
    public SetTransparencyAction(DocumentEditor docEditor,
            DocumentNode[] obj, Float newTransparency, Object eventKey)
            throws LockedException {
        this(docEditor, obj, newTransparency, 0, eventKey);
    }
    public SetTransparencyAction(DocumentEditor docEditor,
            DocumentNode[] obj, float newTransparency,
            int mode, Object eventKey) throws LockedException {
        this(docEditor, obj, new Float(newTransparency), mode, eventKey);
    }
	public SetTransparencyAction(DocumentEditor docEditor, 
	        DocumentNode[] obj, Float newTransparency,
	        int mode, Object eventKey) throws LockedException {
		super(docEditor, isolateTransparentObjects(obj));
		this.newTransparency = newTransparency;
		this.mode = mode;
		this.eventKey = eventKey;
		if(getChangedObjects().length==0)
			throw new IllegalArgumentException("Illegal attempt to "
					+"change the transparency when there are no visual "
					+"members provided.");
		// The selection after the action equals the one before, so changing transparency leaves
		// the selection as it was.
		this.setSelectionAfterAction(getSelectionBeforeAction());
	}
	
	public static DocumentNode[] isolateTransparentObjects(DocumentNode[] array) {
	    return DocumentNodeUtils.isolateInstancesOf(array, HasTransparency.class);
	}
	
	@Override
    public boolean concatenateAfter(Action earlierAction) {
		SetTransparencyAction earlier = (SetTransparencyAction)earlierAction;
		if(earlier.eventKey==null || this.eventKey==null)
			return false;
		if(!earlier.eventKey.equals(eventKey))
			return false;
		// Modes must match, since the inherited old values were recorded under the earlier
		// action's mode.
		if(mode!=earlier.mode)
			return false;
		oldTransparencies = earlier.oldTransparencies;
		return true;
	}

	@Override
    public void doWork() {
		Object[] obj = getChangedObjects();
		// Old values are recorded only when none were inherited, so a repeated doWork or a merged
		// action keeps the earliest alpha.
		boolean defineOldValue = oldTransparencies==null;
		if(defineOldValue)
			oldTransparencies = new Float[obj.length];
		// Each visual member's own mode is saved and put back after its alpha is set; objects that
		// aren't visual members are never switched.
		int currMode = -1;
		for(int i=0; i<obj.length; i++) {
			if(obj[i] instanceof VisualMember) {
				currMode = ((VisualMember)obj[i]).getMode();
				((VisualMember)obj[i]).setMode(mode);
			}
			// The old alpha is read under the action's mode, the same mode undo later sets it in.
			if(defineOldValue) {
				oldTransparencies[i] = new Float(((HasTransparency)obj[i])
						.getAlpha());
			}
			((HasTransparency)obj[i]).setAlpha(newTransparency);
			if(obj[i] instanceof VisualMember) {
				((VisualMember)obj[i]).setMode(currMode);
			}
		}
	}
	
	@Override
    public void undoWork() {
		Object[] obj = getChangedObjects();
		int currMode = -1;
		for(int i=0; i<obj.length; i++) {
			if(obj[i] instanceof VisualMember) {
				currMode = ((VisualMember)obj[i]).getMode();
				((VisualMember)obj[i]).setMode(mode);
			}
			((HasTransparency)obj[i]).setAlpha(oldTransparencies[i]);
			if(obj[i] instanceof VisualMember) {
				((VisualMember)obj[i]).setMode(currMode);
			}
		}
	}
	
}
