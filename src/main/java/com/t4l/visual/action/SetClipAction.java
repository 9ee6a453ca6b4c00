/*
 * Saves the value "clipping" of the member on the first doWork and then writes the new clip.
 * undoWork writes the saved value back, and a merge carries the earlier step's saved value over.
 */
package com.t4l.visual.action;

import com.t4l.action.Action;
import com.t4l.action.LockedException;
import com.t4l.awt.Polygon2D;
import com.t4l.doc.DocumentEditor;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualMember;

/**
 * Sets or, with a null clip, removes the clip of a member, in its untransformed coordinates.
 * Steps with equal non-null keys merge.
 */
public class SetClipAction extends Action {
	Polygon2D clip;
	Object oldClip;
	Object eventKey;
	boolean recorded;

	public SetClipAction(DocumentEditor e, VisualMember member, Polygon2D clip, boolean b, Object eventKey) throws LockedException {
		super(e, new DocumentNode[] { member });
		this.clip = clip;
		this.eventKey = eventKey;
	}

	protected void doWork() {
		DocumentNode member = getChangedObjects()[0];
		// The value is read only once, so a redo after an undo still restores the clip from before
		// the change.
		if (!recorded) oldClip = member.getValue("clipping");
		recorded = true;
		member.setValue("clipping", clip);
	}

	protected void undoWork() {
		getChangedObjects()[0].setValue("clipping", oldClip);
	}

	protected boolean concatenateAfter(Action earlierAction) {
		SetClipAction earlier = (SetClipAction) earlierAction;
		// On a merge, one undo removes the whole run of merged steps.
		if (eventKey == null || !eventKey.equals(earlier.eventKey)) return false;
		oldClip = earlier.oldClip;
		return true;
	}
}
