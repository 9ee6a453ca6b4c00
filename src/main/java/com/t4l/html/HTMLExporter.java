package com.t4l.html;

/**
 * Something that is exported as a page.
 */
public interface HTMLExporter {
	/** The page title. */
	public String getName();
}
