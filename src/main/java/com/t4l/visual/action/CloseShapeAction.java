/*
 * The first doWork copies each shape's outline into oldPaths. Every run, redo included, rebuilds
 * the shapes from those saved paths, so a redo gives the same result as the first run. undoWork
 * sets the saved paths back as they were.
 */
package com.t4l.visual.action;

import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

import com.t4l.action.Action;
import com.t4l.action.LockedException;
import com.t4l.doc.DocumentEditor;
import com.t4l.tree.DocumentNodeUtils;
import com.t4l.visual.VisualShape;

/**
 * Closes or opens the paths of the selected shapes.
 */
public class CloseShapeAction extends Action {
	boolean closed;
	GeneralPath[] oldPaths;

	public CloseShapeAction(DocumentEditor e, boolean closed) throws LockedException {
		super(e, DocumentNodeUtils.isolateInstancesOf(e.getSelectionModel().getSelection(), VisualShape.class));
		this.closed = closed;
	}

	protected void doWork() {
		Object[] shapes = getChangedObjects();
		if (oldPaths == null) {
			oldPaths = new GeneralPath[shapes.length];
			for (int i = 0; i < shapes.length; i++) {
				// getMemberOutline appends the path to a new GeneralPath, so the saved path is its
				// own object.
				oldPaths[i] = ((VisualShape) shapes[i]).getMemberOutline(false, null);
			}
		}
		for (int i = 0; i < shapes.length; i++) {
			GeneralPath path = oldPaths[i];
			// To close, the saved path goes straight to setShape with close set, which adds a
			// close only to sub-paths that don't already end with one.
			if (!closed) {
				// the same segments without their closes
				path = new GeneralPath();
				float[] c = new float[6];
				for (PathIterator p = oldPaths[i].getPathIterator(null); !p.isDone(); p.next()) {
					int type = p.currentSegment(c);
					// SEG_CLOSE has no branch here, so every close is dropped and the rebuilt path
					// keeps the same points, open.
					if (type == PathIterator.SEG_MOVETO) path.moveTo(c[0], c[1]);
					else if (type == PathIterator.SEG_LINETO) path.lineTo(c[0], c[1]);
					else if (type == PathIterator.SEG_QUADTO) path.quadTo(c[0], c[1], c[2], c[3]);
					else if (type == PathIterator.SEG_CUBICTO) path.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
				}
			}
			((VisualShape) shapes[i]).setShape(path, closed);
		}
	}

	protected void undoWork() {
		Object[] shapes = getChangedObjects();
		for (int i = 0; i < shapes.length; i++) {
			((VisualShape) shapes[i]).setShape(oldPaths[i], false);
		}
	}

	protected boolean concatenateAfter(Action earlier) {
		return false;
	}
}
