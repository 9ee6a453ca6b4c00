package quicktime.std.movies.media;

import quicktime.QTObject;
import quicktime.util.QTHandle;

/** Stand-in for QuickTime for Java's DataRef: a reference to data, here a handle's bytes. */
public class DataRef extends QTObject {
	QTHandle handle;

	public DataRef(QTHandle handle) {
		this.handle = handle;
	}

	public byte[] getBytes() {
		return handle.getBytes();
	}
}
