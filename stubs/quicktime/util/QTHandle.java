package quicktime.util;

import quicktime.QTObject;

/** Stand-in for QuickTime for Java's QTHandle: a block of bytes. */
public class QTHandle extends QTObject {
	byte[] data;

	public QTHandle(byte[] bytes) {
		data = bytes.clone();
	}

	public QTHandle(int size, boolean clear) {
		data = new byte[size];
	}

	public byte[] getBytes() {
		return data.clone();
	}
}
