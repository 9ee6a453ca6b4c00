package com.t4l.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names ending in "." and one of the suffixes, ignoring case.
 */
public class SuffixFileFilter implements FilenameFilter {
	String[] suffixes;

	public SuffixFileFilter(String[] suffixes) {
		this.suffixes = suffixes;
	}

	public SuffixFileFilter(String suffix) {
		this(new String[] { suffix });
	}

	public boolean accept(File dir, String name) {
		name = name.toLowerCase();
		for (int i = 0; i < suffixes.length; i++) {
			if (name.endsWith("." + suffixes[i].toLowerCase())) return true;
		}
		return false;
	}
}
