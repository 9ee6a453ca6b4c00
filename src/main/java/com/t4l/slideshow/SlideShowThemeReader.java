package com.t4l.slideshow;

import java.awt.geom.Rectangle2D;

import com.t4l.tree.DocumentNode;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;
import com.t4l.visual.VisualImage;
import com.t4l.visual.VisualMember;

/**
 * A theme document: its pages are the canvases of its master group, each known by its value
 * "page"; on a page, the member whose value "picture" is true is the slot of the slide's
 * picture.
 */
public class SlideShowThemeReader {
	private Object source;
	private VisualCanvasGroup master;

	public SlideShowThemeReader(Object source, VisualCanvasGroup master) {
		this.source = source;
		this.master = master;
	}

	/** Where the theme comes from, such as its file. */
	public Object getThemeSource() {
		return source;
	}

	public VisualCanvasGroup getMasterGroup() {
		return master;
	}

	/** A copy of the page with mainImage, fitted to the picture slot, in place of the slot. */
	public VisualCanvas getPageCanvas(VisualImage mainImage, String page, String name) {
		for (int i = 0; i < master.getChildCount(); i++) {
			if (page.equals(master.getChildAt(i).getValue("page"))) {
				VisualCanvas canvas = (VisualCanvas) master.getChildAt(i).cloneNode();
				canvas.setValue("name", name);
				for (int k = 0; k < canvas.getChildCount(); k++) {
					DocumentNode slot = canvas.getChildAt(k);
					if (Boolean.TRUE.equals(slot.getValue("picture"))) {
						Rectangle2D r = ((VisualMember) slot).getBounds();
						canvas.remove(slot);
						mainImage.setBounds(r);
						canvas.addAll(k, java.util.Arrays.asList(new DocumentNode[] { mainImage }));
					}
				}
				return canvas;
			}
		}
		throw new IllegalArgumentException("The theme has no page \"" + page + "\"");
	}
}
