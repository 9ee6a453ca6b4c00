/*
 * Checks that a combined filter accepts a file when any of its filters accepts it, in both the
 * File form and the folder-plus-name form, and that an empty one accepts nothing.
 */
package com.t4l.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FilenameFilter;

import org.junit.Test;

public class CombinedFileFilterTest {
	/**
	 * Filter that passes files whose name ends with s.
	 */
	static java.io.FileFilter endsWith(final String s) {
		return new java.io.FileFilter() {
			public boolean accept(File f) { return f.getName().endsWith(s); }
		};
	}

	@Test
	public void acceptsWhatAnyPartAccepts() {
		CombinedFileFilter filter = new CombinedFileFilter();
		assertFalse(filter.accept(new File("a.txt")));
		filter = new CombinedFileFilter(endsWith(".txt"), new FilenameFilter() {
			public boolean accept(File dir, String name) { return name.endsWith(".png") && dir.getName().equals("d"); }
		});
		assertTrue(filter.accept(new File("a.txt")));
		assertTrue(filter.accept(new File("d"), "b.png"));
		assertFalse(filter.accept(new File("e"), "b.png"));
		// A filter added after construction takes part as well.
		filter.add(endsWith(".jpg"));
		assertTrue(filter.accept(new File("c.jpg")));
	}
}
