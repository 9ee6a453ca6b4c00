package quicktime.io;

import java.io.File;

import quicktime.QTException;
import quicktime.std.movies.Movie;

/** Stand-in for QuickTime for Java's QTFile: a file QuickTime can open or create. */
public class QTFile extends File {
	public QTFile(File file) {
		super(file.getPath());
	}

	public QTFile(String path) {
		super(path);
	}

	/** Writes an empty movie to this file. */
	public void createMovieFile(int creator, int flags) throws QTException {
		new Movie().write(this, 0);
	}
}
