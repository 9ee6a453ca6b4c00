/*
 * Sets, replaces or removes the transformation matrix of the visual members in a selection as one
 * undoable action, keeping a snapshot of each member's prior state to rebuild from. Constructors
 * filter the nodes down to visual members, copy the per-member transforms and pair each snapshot
 * with its live member by ID. doWork first checks every transformed outline against any
 * constraining canvas, then resets each member to its snapshot and sets or applies its transform;
 * with no transform it strips the transforms instead. undoWork reassigns the snapshots, and
 * concatenateAfter lets a later action with the same event key reuse the earlier snapshots.
 */
package com.t4l.visual.action;

import com.t4l.action.Action;
import com.t4l.action.LockedException;
import com.t4l.awt.MiscAWT;
import com.t4l.doc.DocumentEditor;
import com.t4l.error.ErrorManager;
import com.t4l.tree.DocumentNode;
import com.t4l.tree.DocumentNodeUtils;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualMember;
import com.t4l.visual.VisualShape;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.File;

/**
 * Describes an action to set the transformation matrix of visual members.
 */
public class SetTransformAction extends Action {

	/**
	 * Per-member snapshot of the state before the change, matched to live members by ID; holds
	 * member snapshots, or after a removal whatever writeObject returned, which undoWork reads
	 * back when it is a File.
	 */
	Object[] originals;
	/**
	 * One transform per changed member, in the same order; null only for the action built from a
	 * bare selection, which switches doWork to removing transforms.
	 */
	AffineTransform[] newTransform;
	
	/**
	 * When true each member's transform is replaced by its entry; when false its entry is applied
	 * to the member after it is reset to its snapshot.
	 */
	boolean replace;
	
	/**
	 * Actions with equal non-null keys are merged by concatenateAfter.
	 */
	Object eventKey;

    /**
     * Builds the action that removes transforms from the visual members among the given nodes.
     */
    public SetTransformAction(DocumentEditor docEditor,
            DocumentNode[] selection) throws LockedException {
        this(docEditor, isolateVisualMembers(selection));
    }
    /**
     * Leaves newTransform null, so doWork removes transforms rather than setting them; an empty
     * selection is rejected after super has run.
     */
    private SetTransformAction(DocumentEditor docEditor, VisualMember[] selection) throws LockedException {
        super(docEditor, selection);
        if(newTransform!=null)
            newTransform = clone(newTransform);
        if(selection.length==0)
            throw new IllegalArgumentException(
                    "Illegal attempt to construct an action when "
                            + "there were no visual members selected.");
    }

    /**
     * Copies each transform so later changes to the caller's transform objects don't alter this
     * action.
     */
    public static AffineTransform[] clone(AffineTransform[] t) {
        AffineTransform[] copies = new AffineTransform[t.length];
        for(int i=0; i<t.length; i++)
            copies[i] = (AffineTransform)t[i].clone();
        return copies;
    }
    /**
     * Gives every member its own copy of the one transform, for example arraySize 3 yields three
     * independent clones.
     */
    public static AffineTransform[] clone(AffineTransform t, int arraySize) {
        AffineTransform[] copies = new AffineTransform[arraySize];
        for(int i=0; i<copies.length; i++)
            copies[i] = (AffineTransform)t.clone();
        return copies;
    }
    /**
     * The cast relies on isolateInstancesOf returning an array whose runtime type is
     * VisualMember[]; otherwise it throws ClassCastException.
     */
    public static VisualMember[] isolateVisualMembers(DocumentNode[] obj) {
        return (VisualMember[])DocumentNodeUtils.isolateInstancesOf(obj, VisualMember.class);
    }
    /**
     * Snapshots members with cloneNode, used as the before-state when the caller supplies no
     * originals.
     */
    public static VisualMember[] cloneVisualMembers(VisualMember[] m) {
        VisualMember[] m2 = new VisualMember[m.length];
        for(int i=0; i<m.length; i++)
            m2[i] = (VisualMember)m[i].cloneNode();
        return m2;
    }
    
	public SetTransformAction(DocumentEditor docEditor, 
	        DocumentNode[] selection, DocumentNode[] originals, AffineTransform newTransform, boolean replace, Object eventKey) throws LockedException {
	    this(docEditor,
                isolateVisualMembers(selection),
                isolateVisualMembers(originals),
                newTransform, replace, eventKey);
    }
    /**
     * Takes the snapshots from the selection itself at construction time, so they record the state
     * before doWork first runs.
     */
    public SetTransformAction(DocumentEditor docEditor, 
            DocumentNode[] selection, AffineTransform newTransform, boolean replace, Object eventKey) throws LockedException {
        this(docEditor,
                isolateVisualMembers(selection),
                cloneVisualMembers(isolateVisualMembers(selection)),
                newTransform, replace, eventKey);
    }
    /**
     * Spreads the one transform over all members, one copy each.
     */
    private SetTransformAction(DocumentEditor docEditor, 
            VisualMember[] selection, VisualMember[] originals, AffineTransform newTransform, boolean replace, Object eventKey) throws LockedException {
    	this(docEditor, selection, originals,
    	        clone(newTransform, originals.length),
    	        replace, eventKey);
    }
	/**
	 * Main constructor: selection, originals and transforms must be non-empty and equal in length.
	 */
	public SetTransformAction(DocumentEditor docEditor, 
	        VisualMember[] selection, VisualMember[] originals, AffineTransform[] newTransform, boolean replace, Object eventKey) throws LockedException {
	    super(docEditor, selection);
		if(selection.length!=originals.length)
			throw new IllegalArgumentException(
					"The number of elements in the selection array "
					+"doesn't match the number of elements in the originals "
					+"array.  ("+selection.length+"!="+originals.length+")");
		if(selection.length!=newTransform.length)
			throw new IllegalArgumentException(
					"The number of elements in the selection array "
					+"doesn't match the number of elements in the transform "
					+"array.  ("+selection.length+"!="+newTransform.length+")");
		if(selection.length==0)
			throw new IllegalArgumentException(
					"Illegal attempt to construct an action when "
					+"there were no visual members selected.");
	    this.eventKey = eventKey;
		this.newTransform = clone(newTransform);
		this.replace = replace;
		this.originals = cloneArray(originals);
		// Each snapshot is given its live member's ID so getID can pair them by ID rather than by
		// position.
		for(int i=0; i<originals.length; i++) {
		    long id = selection[i].getID();
		    ((VisualMember)this.originals[i]).requestID(id);
		}
		if(originals.length!=selection.length) {
		    System.out.println("originals.length: "+originals.length+" selection.length: "+selection.length);
		    for(int i=0; i<Math.max(selection.length, originals.length); i++) {
		        String s;
		        if(i<originals.length) {
		            if(originals[i] == null)
		                s = "\toriginals["+i+"] = null";
		            else
		                s = "\toriginals["+i+"] = "+originals[i].getClass().getName();
		        } else {
		            s = "\t\t\t";
		        }
	            if(i<selection.length) {
	                if(selection[i] == null)
	                    s += "\tselection["+i+"] = null";
	                else
	                    s += "\tselection["+i+"] = "+selection[i].getClass().getName();
	            }
	            System.out.println(s);
		    }
		    throw new IllegalArgumentException("The original states of the objects was not correctly recorded.");
		}
	}
	
	/**
	 * Merging keeps the earlier snapshots, so undo returns to the state before the first merged
	 * action and each doWork starts from that same state: with actions carrying moves of 10 then
	 * 25 under one key, the second applies 25 to the first snapshot rather than adding it to the
	 * 10.
	 */
	@Override
    public boolean concatenateAfter(Action earlierAction) {
		SetTransformAction earlier = (SetTransformAction)earlierAction;
		if(earlier.eventKey==null || eventKey==null)
			return false;
		if(!earlier.eventKey.equals(eventKey))
			return false;
		this.originals = earlier.originals;
		return true;
	}

	@Override
    public void doWork() {
		Object[] obj = this.getChangedObjects();
		if(newTransform!=null) {
			// The constraint check runs only if at least one member's canvas constrains its
			// children, and it checks every member before any is changed, so a
			// ConstraintsException leaves all members as they were.
			boolean constrain = false;
			for(int i=0; i<obj.length; i++) {
				VisualMember member = (VisualMember)obj[i];
				VisualCanvas vc = member.getCanvas();
				if(vc!=null && vc.isConstrainingChildren())
					constrain=true;
			}
			if(constrain) {
				GeneralPath path = new GeneralPath();
				for(int i=0; i<obj.length; i++) {
					VisualMember member = (VisualMember)obj[i];
					VisualCanvas vc = member.getCanvas();
					path.reset();
					if(replace) {
						member.getMemberOutline(false, path);
						AffineTransform shapeTransform = this.newTransform[i];
						// For a shape, the new transform is concatenated with the inverse of its
						// applied transform before the member's current outline is measured; a
						// non-invertible applied transform is logged and raised as
						// ArithmeticException.
						if(member instanceof VisualShape) {
							shapeTransform = new AffineTransform(shapeTransform);
							try {
							    shapeTransform.concatenate( (
																(VisualShape)member)
																	.getAppliedTransform() .createInverse());
							} catch(Exception e) {ErrorManager.println(e); throw new ArithmeticException();}
						}
						Rectangle2D r = MiscAWT.getBounds(path, shapeTransform, null);
						// The transformed bounds must fit inside the canvas bounds within a 0.0001
						// tolerance.
						if(!MiscAWT.contains(vc.getBounds(), r, 0.0001f))
							throw new ConstraintsException("This transformation would make a member lie outside"
								+" a constrained canvas: "+r);
					} else {
						// Without replace the snapshot's outline is measured, since the member is
						// reset to it before being transformed.
						VisualMember match = (VisualMember)getID(member.getID());
						if(match==null)
							match = (VisualMember)originals[i];
						match.getOutline(false, path);
						Rectangle2D r = MiscAWT.getBounds(path, this.newTransform[i], null);
						if(!MiscAWT.contains(vc.getBounds(), r, 0.0001f))
							throw new ConstraintsException("This transformation would make a member lie outside"
								+" a constrained canvas: "+r);
					}
				}
			}
			// Each member is reset to its snapshot, found by ID or else by position, before its
			// transform is set or applied.
			for(int i=0; i<obj.length; i++) {
				VisualMember member = (VisualMember)obj[i];
				AffineTransform transform = this.newTransform[i];
				if(replace) {
					VisualMember match = (VisualMember)getID(member.getID());
					if(match==null)
						match = (VisualMember)originals[i];
					member.assign(match);
					// When ignoreLocked is true a locked member is unlocked just for the change
					// and locked again afterwards.
					boolean needToLock = false;
					if(ignoreLocked() && member.isLocked()) {
					    needToLock = true;
					    member.setLocked(false);
					}
					member.setTransform( newTransform[i] );
					if(needToLock)
					    member.setLocked(true);
				} else {
				    VisualMember match = (VisualMember)getID(member.getID());
				    if(match==null)
				        match = (VisualMember)originals[i];
					member.assign(match);
					boolean needToLock = false;
					if(ignoreLocked() && member.isLocked()) {
					    needToLock = true;
					    member.setLocked(false);
 					}
					member.transform(transform);
					if(needToLock)
					    member.setLocked(true);
				}
			}
		} else {
			// Removal branch: each member's state is saved through writeObject before its
			// transform is removed, and these saved values replace originals for undo.
			originals = new Object[obj.length];
			for(int i=0; i<obj.length; i++) {
				originals[i] = writeObject(obj[i]);
				if(obj[i] instanceof VisualMember) {
				    VisualMember member = (VisualMember)obj[i];
				    boolean needToLock = false;
				    if(ignoreLocked() && member.isLocked()) {
				        needToLock = true;
				        member.setLocked(false);
				    }
					member.removeTransform();
					if(needToLock)
					    member.setLocked(true);
				}
			}
		}
	}
	
	/**
	 * Linear search of the snapshots by ID; returns null when none matches, which doWork answers
	 * with the snapshot at the same index.
	 */
	private DocumentNode getID(long id) {
	    for(int i=0; i<originals.length; i++) {
	        DocumentNode node = (DocumentNode)originals[i];
	        if(node.getID()==id)
	            return node;
	    }
	    return null;
	}
	
	@Override
    public void undoWork() {
		Object[] obj = getChangedObjects();
		for(int i=0; i<obj.length; i++) {
			VisualMember target = (VisualMember)obj[i];
			boolean needToLock = false;
			if(ignoreLocked() && target.isLocked()) {
			    needToLock = true;
			    target.setLocked(false);
			}
			// A File snapshot is read back; the member's ID is saved first and re-requested after
			// assign so it keeps its own ID.
			if(originals[i] instanceof File) {
				long id = target.getID();
				target.assign(readObject((File)originals[i]));
				target.requestID(id);
			} else
				target.assign(getID(target.getID()));
			if(needToLock)
			    target.setLocked(true);
		}
	}
    
    /**
     * @return whether locked members are changed anyway.
     */
    protected boolean ignoreLocked() {
        return false;
    }
    @Override
    protected boolean isConsideringTree() {
        return false;
    }
    /**
     * The inverse of ignoreLocked, so locked members abort the action unless a subclass ignores
     * locks.
     */
    @Override
    public boolean abortIfLocked() {
        return !ignoreLocked();
    }
    
    /**
     * Variant whose ignoreLocked is true: locked members are unlocked during doWork and undoWork
     * and then relocked, and the action doesn't abort on locks.
     */
    public static class IgnoreLock extends SetTransformAction {
        @Override
        protected boolean ignoreLocked() {
            return true;
        }
        public IgnoreLock(DocumentEditor docEditor, DocumentNode[] selection, AffineTransform newTransform, boolean replace, Object eventKey) throws LockedException {
            super(docEditor, selection, newTransform, replace, eventKey);
        }
        public IgnoreLock(DocumentEditor docEditor, DocumentNode[] selection, DocumentNode[] originals, AffineTransform newTransform, boolean replace, Object eventKey) throws LockedException {
            super(docEditor, selection, originals, newTransform, replace, eventKey);
        }
        public IgnoreLock(DocumentEditor docEditor, DocumentNode[] selection) throws LockedException {
            super(docEditor, selection);
        }
        public IgnoreLock(DocumentEditor docEditor, VisualMember[] selection, VisualMember[] originals, AffineTransform[] newTransform, boolean replace, Object eventKey) throws LockedException {
            super(docEditor, selection, originals, newTransform, replace, eventKey);
        }
    }
}
