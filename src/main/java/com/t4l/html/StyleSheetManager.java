package com.t4l.html;

/**
 * The style sheets of an exported page. The layout script reads the base font sizes from the
 * second sheet and writes the scaled ones into the first, so both hold the same rules.
 */
public class StyleSheetManager {
	public String toString() {
		String sheet = "<style type=\"text/css\">\r\n</style>\r\n";
		return sheet + sheet;
	}

	private StringBuffer feeds = new StringBuffer();

	public void addRSSFeed(String title, String href) {
		feeds.append("<link rel=\"alternate\" type=\"application/rss+xml\" title=\"" + HTMLUtils.encode(String.valueOf(title))
				+ "\" href=\"" + href + "\">\r\n");
	}

	/** One alternate link line per RSS feed of the site. */
	public String getRSSHeaderString() {
		return feeds.toString();
	}
}
