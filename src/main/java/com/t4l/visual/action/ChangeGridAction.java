/*
 * Records one change to a grid value of a canvas as a step that can be undone. The constructor
 * turns a property code into a key of KEYS; doWork saves the value it replaces on its first run
 * and writes the new one; undoWork writes the saved value back.
 */
package com.t4l.visual.action;

import java.awt.Color;

import com.t4l.action.Action;
import com.t4l.action.LockedException;
import com.t4l.awt.MeasuredDimension2D;
import com.t4l.doc.DocumentEditor;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualCanvas;

/**
 * Changes one grid setting of a canvas. Size and colour steps with equal non-null keys merge.
 */
public class ChangeGridAction extends Action {
	/** The canvas value of each property code: visible, size, colour, permanent, snap. */
	static final String[] KEYS = { "grid.visible", "grid.size", "grid.color", "grid.permanent", "grid.snap" };

	String key;
	Object newValue, oldValue;
	Object eventKey;
	boolean recorded;

	public ChangeGridAction(DocumentEditor e, VisualCanvas canvas, MeasuredDimension2D size, Object eventKey) throws LockedException {
		this(e, canvas, 1, size, eventKey);
	}

	public ChangeGridAction(DocumentEditor e, VisualCanvas canvas, Color color, Object eventKey) throws LockedException {
		this(e, canvas, 2, color, eventKey);
	}

	/** Property codes: 0 visible, 3 permanent, 4 snap. */
	public ChangeGridAction(DocumentEditor e, VisualCanvas canvas, int property, boolean b) throws LockedException {
		this(e, canvas, property, Boolean.valueOf(b), null);
	}

	private ChangeGridAction(DocumentEditor e, VisualCanvas canvas, int property, Object value, Object eventKey) throws LockedException {
		super(e, new DocumentNode[] { canvas });
		// A code outside 0 to 4 throws ArrayIndexOutOfBoundsException here; the size constructor
		// passes 1 and the colour constructor passes 2.
		key = KEYS[property];
		newValue = value;
		this.eventKey = eventKey;
	}

	protected void doWork() {
		DocumentNode canvas = getChangedObjects()[0];
		// The old value is read only on the first run, so a redo after an undo keeps the value
		// from before the change, not the one this step wrote.
		if (!recorded) oldValue = canvas.getValue(key);
		recorded = true;
		canvas.setValue(key, newValue);
	}

	protected void undoWork() {
		getChangedObjects()[0].setValue(key, oldValue);
	}

	protected boolean concatenateAfter(Action earlierAction) {
		ChangeGridAction earlier = (ChangeGridAction) earlierAction;
		// A null key never merges, so the boolean steps stay apart. After a merge, this step
		// undoes to the value the earlier step saved.
		if (eventKey == null || !eventKey.equals(earlier.eventKey) || !key.equals(earlier.key)) return false;
		oldValue = earlier.oldValue;
		return true;
	}
}
