package com.t4l.visual.action;

import java.awt.image.BufferedImage;

import com.t4l.action.Action;
import com.t4l.action.LockedException;
import com.t4l.doc.DocumentEditor;
import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualImage;

/**
 * A change to the pixels of an image. Built before the image is painted on, it copies the
 * pixels as they are; doing keeps the pixels present then, undoing puts the copy back.
 */
public class ChangeImageAction extends Action {
	BufferedImage before, after;

	public ChangeImageAction(DocumentEditor e, VisualImage image, Object key) throws LockedException {
		super(e, new DocumentNode[] { image });
		before = copy(image.getBufferedImage());
	}

	static BufferedImage copy(BufferedImage image) {
		BufferedImage c = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		c.createGraphics().drawImage(image, 0, 0, null);
		return c;
	}

	protected void doWork() {
		VisualImage image = (VisualImage) getChangedObjects()[0];
		if (after == null) after = copy(image.getBufferedImage());
		else image.setBufferedImage(copy(after));
	}

	protected void undoWork() {
		((VisualImage) getChangedObjects()[0]).setBufferedImage(copy(before));
	}

	protected boolean concatenateAfter(Action earlier) {
		return false;
	}
}
