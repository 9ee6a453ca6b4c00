package com.t4l;

import java.awt.Image;

import javax.swing.ImageIcon;

import com.t4l.io.CombinedFileFilter;
import com.t4l.io.SuffixFileFilter;

/**
 * Resources shared by every window of the application.
 */
public class Tech4Learning {
	/** The application's window icon, set by the application; null until then. */
	public static Image frameIconImage;

	/**
	 * An image of the class path under com/t4l, such as "images/open.png". A missing image
	 * throws NullPointerException.
	 */
	public static ImageIcon getIcon(String path) {
		return new ImageIcon(Tech4Learning.class.getResource(path));
	}

	/** Accepts the media files a podcast can carry: mp3, m4a, m4v, mp4, mov and pdf. */
	public static java.io.FileFilter getPodcastFileFilter() {
		CombinedFileFilter filter = new CombinedFileFilter();
		filter.add(new SuffixFileFilter(new String[] { "mp3", "m4a", "m4v", "mp4", "mov", "pdf" }));
		return filter;
	}
}
