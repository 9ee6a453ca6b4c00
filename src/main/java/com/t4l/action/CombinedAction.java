package com.t4l.action;

import com.t4l.doc.DocumentEditor;
import com.t4l.tree.DocumentNode;
import com.t4l.tree.DocumentNodeUtils;

import java.util.Collection;
import java.util.Vector;

/**
 * Runs several actions as one unit. All of them must share one DocumentEditor.
 */
public class CombinedAction extends Action {
    Action[] actions;
    
    /**
     * A convenience constructor - for users who are uncomfortable using arrays!
     */
    public CombinedAction(Action a0, Action a1) throws LockedException{
        this(new Action[]{a0,a1});
    }
    /**
     * A convenience constructor - for users who are uncomfortable using arrays!
     */
    public CombinedAction(Action a0, Action a1, Action a2) throws LockedException{
        this(new Action[]{a0,a1,a2});
    }
    
    /**
     * A convenience constructor - for users who like the Collections Framework!
     */
    public CombinedAction(Collection actions) throws LockedException{
        // The collection must hold only Action objects, or toArray throws an ArrayStoreException.
        this((Action[])actions.toArray(new Action[actions.size()]));
    }
    
    /**
     * Sets the selection before this action is applied.
     */
    public void setSelectionBeforeAction(DocumentNode[] newObjects){
    	super.setSelectionBeforeAction(newObjects);
    }
    /**
     * Get the actions making up this action.
     */
    public Action[] getActions(){
        return actions;
    }

    
    /**
     * Combines an array of actions into a CombinedAction.
     */
    public CombinedAction(Action[] actions) throws LockedException {
        // combineEditors reads the first element, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        this(
        	combineEditors(actions), 
        	combineObjects(actions), 
        	actions
        );
    }
    /**
     * Requires that each Action in the array use the same DocumentEditor.
     * Returns the shared DocumentEditor.
     */
    private static DocumentEditor combineEditors(Action[] acts) {
        DocumentEditor e = acts[0].getDocumentEditor();
        for (int i = 1; i < acts.length; i++) {
            // Editors are compared by identity, not equals.
            if (acts[i].getDocumentEditor() != e) {
                throw new IllegalArgumentException(
                    "Two actions cannot be combined if they map to different " +
                    "documents.");
            }
        }
        return e;
    }
    /**
     * Aggregates all changed DocumentNodes from an array of actions, without
     * duplicates.
     */
    private static DocumentNode[] combineObjects(Action[] acts) {
        Vector v = new Vector();
        for (int i = 0; i < acts.length; i++) {
            DocumentNode[] t = acts[i].getChangedObjects(false);
            for (int j = 0; j < t.length; j++) {
                // Vector.contains uses equals. The first occurrence is kept, in action order.
                if (!v.contains(t[j])) {
                    v.add(t[j]);
                }
            }
        }
        
        return DocumentNodeUtils.toDocumentNodeArray(v);
    }
    /**
     * Constructor that takes a DocumentEditor and array of DocumentNodes
     * directly.
     */
    public CombinedAction(DocumentEditor docEditor, DocumentNode[] objects, Action[] actions) throws LockedException {
        super(docEditor, objects);
        this.actions = actions;
    }

    /**
     * Determines whether the class name of any of the wrapped actions
     * contains the given string, ignoring case.
     *
     * @param actionClassName a part of the name of the action class
     * @return a boolean indicating whether the CombinedAction contains
     * the given action
     */
    public boolean containsAction(String actionClassName) {
        // Matches a substring of the fully qualified name, package included. For example, "action"
        // matches every class in com.t4l.action.
        actionClassName = actionClassName.toLowerCase();
        for (int i = 0; i < actions.length; i++) {
            if (actions[i].getClass().getName().toLowerCase().indexOf(actionClassName) != -1) {
                return true;
            }
        }

        return false;
    }
    /**
     * Applies each Action in order.
     */
    protected void doWork() throws Exception {
        // If action i throws, the earlier actions stay applied. The finally block logs the index
        // and class, then the exception propagates.
        for (int i = 0; i < actions.length; i++) {
            boolean success = false;
            try {
                actions[i].doAction();
                success = true;
            } finally {
                if (!success) {
                    System.err.println(
                        "i = " + i +
                        "\nactions[i].getClass().getName() = " +
                        actions[i].getClass().getName()
                    );
                }
            }
        }
    }
    /**
     * Undoes each Action in reverse order.
     */
    protected void undoWork() throws Exception {
        // Reverse order, so each undo sees the state its own doAction left behind.
        for (int i = actions.length - 1; i >= 0; i--) {
            actions[i].undoAction();
        }
    }
    
    /**
     * Combined actions are never joined to other actions.
     */
    protected boolean concatenateAfter(Action earlierAction){
        return false;
    }
}
