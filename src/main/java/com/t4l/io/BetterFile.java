package com.t4l.io;

import java.io.File;

/**
 * A File of the library.
 */
public class BetterFile extends File {
	public BetterFile(String path) {
		super(path);
	}

	public BetterFile(File parent, String name) {
		super(parent, name);
	}
}
