/*
 * An IOException for a file held by another program, keeping the file and the underlying cause.
 */
package com.t4l.io;

import java.io.File;
import java.io.IOException;

/**
 * Another program has locked the file.
 */
public class FileLockedException extends IOException {
	File file;

	public FileLockedException(IOException cause, File file) {
		super("The file \"" + file + "\" is locked by another program.", cause);
		this.file = file;
	}
}
