package quicktime.io;

import quicktime.QTObject;

/** Stand-in for QuickTime for Java's OpenMovieFile: a movie file opened for reading. */
public class OpenMovieFile extends QTObject {
	QTFile file;

	OpenMovieFile(QTFile file) {
		this.file = file;
	}

	public static OpenMovieFile asRead(QTFile file) {
		return new OpenMovieFile(file);
	}

	public QTFile getFile() {
		return file;
	}

	public void close() {
	}
}
