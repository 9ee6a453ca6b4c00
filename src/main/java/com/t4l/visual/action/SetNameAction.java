package com.t4l.visual.action;

import com.t4l.action.Action;
import com.t4l.action.LockedException;
import com.t4l.doc.DocumentEditor;
import com.t4l.tree.DocumentNode;
import com.t4l.util.Nameable;

/**
 * This class describes an Action which will change the name of a bunch
 * of Nameable's.
 */
public class SetNameAction extends Action{

	@Override
	public boolean isVisual() {
		return false;
	}
	
    /**
     * Consecutive actions with equal non-null event keys are merged
     * into one undoable step.
     */
	Object eventKey;

	/**
	 * The name to assign to every changed object.
	 */
	String newValue;

	/**
	 * This holds the values of the names before the fact.
	 */
	String[] oldValues;

    public SetNameAction(DocumentEditor docEditor, String newValue)
            throws LockedException {
        this(docEditor, newValue, null);
    }
    public SetNameAction(DocumentEditor docEditor, DocumentNode[] obj,
            String newValue) throws LockedException {
        this(docEditor, obj, newValue, null);
    }
    public SetNameAction(DocumentEditor docEditor, String newValue,
            Object eventKey) throws LockedException {
        this(docEditor, docEditor.getSelectionModel().getSelection(), newValue,
                eventKey);
    }

    public SetNameAction(DocumentEditor docEditor, DocumentNode[] obj,
            String newValue, Object eventKey) throws LockedException {
		super(docEditor, isolateNameables(obj));
		this.newValue = newValue;
		this.eventKey = eventKey;
		// This check comes after super because the filtered objects are only available from
		// getChangedObjects().
		if (getChangedObjects().length==0)
			throw new IllegalArgumentException("Illegal attempt to set the "
					+"name when there were no supported objects provided.");
	}
	
	/**
	 * Keeps only the Nameable elements, in their original order. Two passes size the result
	 * exactly, and null elements are dropped because instanceof is false for null. If nothing
	 * matches, the result is empty and the constructor rejects it.
	 */
	public static DocumentNode[] isolateNameables(DocumentNode[] array) {
	    int ctr = 0;
	    for(int i=0; i<array.length; i++) {
	        if(array[i] instanceof Nameable)
                ctr++;
	    }
	    DocumentNode[] nameables = new DocumentNode[ctr];
	    ctr=0;
	    for(int i=0; i<array.length; i++) {
	        if(array[i] instanceof Nameable) {
                nameables[ctr++] = array[i];
            }
	    }
	    return nameables;
	}
	
	/**
	 * Records the old names (the first time only) and assigns the new name.
	 */
	@Override
    protected void doWork() throws Exception{
		Object[] obj = getChangedObjects();
		// Old names are recorded only on the first run, so a redo after an undo does not record
		// the new name as the old one. After a merge, they come from the earlier action instead.
		if(oldValues==null) {
			oldValues = new String[obj.length];
			for(int i=0; i<obj.length; i++) {
				oldValues[i] = ((Nameable)obj[i]).getName();
			}
		}
		for(int i=0; i<obj.length; i++)
		    ((Nameable)obj[i]).setName(newValue);
	}
	
	/**
	 * Restores the recorded old names.
	 */
	@Override
    protected void undoWork() throws Exception {
		Object[] obj = getChangedObjects();
		for(int i=0; i<obj.length; i++)
		    ((Nameable)obj[i]).setName(oldValues[i]);
	}
	
	@Override
    protected boolean concatenateAfter(Action earlierAction) {
		// This throws ClassCastException if the earlier action is not a SetNameAction.
		SetNameAction earlier = (SetNameAction)earlierAction;
		if(earlier.eventKey==null || eventKey==null)
			return false;
		if(!earlier.eventKey.equals(eventKey))
			return false;
		// Undoing the merged step restores the names from before the first action. Index i must
		// refer to the same object in both actions.
		oldValues = earlier.oldValues;
		return true;
	}
}
