package com.t4l.slideshow;

import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

import com.t4l.visual.VisualCanvas;

/**
 * A theme for a show: each slide is shown on one of the theme's pages, its picture in the page's
 * picture slot. The layers of each page are made once and kept, in the theme document when it is
 * saved and from one run to the next.
 */
public class SlideShowTheme {
	SlideShowThemeReader themeReader;
	private Hashtable views = new Hashtable();

	public SlideShowTheme(SlideShowThemeReader reader) {
		themeReader = reader;
	}

	/** Takes the navigation buttons (members whose value "button" is true) off the page. */
	public static void removeButtons(VisualCanvas canvas, int pageType) {
		for (int i = canvas.getChildCount() - 1; i >= 0; i--) {
			if (Boolean.TRUE.equals(canvas.getChildAt(i).getValue("button"))) canvas.remove(canvas.getChildAt(i));
		}
	}

	/** The slide, made inW x inH, in the picture slot of the page, on an outW x outH picture from the pool. */
	public BufferedImage getImage(VisualCanvas slide, String page, int inW, int inH, int outW, int outH, int pageType) throws Exception {
		String key = page + " " + inW + " " + inH + " " + outW + " " + outH + " " + pageType;
		SlideShowThemeView view = (SlideShowThemeView) views.get(key);
		if (view == null) views.put(key, view = new SlideShowThemeView(this, page, inW, inH, outW, outH, pageType));
		return view.getImageWithTheme(slide);
	}

	/** Stores the pages' layers in the theme document, before it is saved. */
	public void saveToDocument() throws Exception {
		for (Enumeration e = views.elements(); e.hasMoreElements();) {
			((SlideShowThemeView) e.nextElement()).saveToDocument();
		}
	}

	/** Lets go of the pages' layers. */
	public void dispose() {
		for (Enumeration e = views.elements(); e.hasMoreElements();) {
			((SlideShowThemeView) e.nextElement()).dispose();
		}
		views.clear();
	}
}
