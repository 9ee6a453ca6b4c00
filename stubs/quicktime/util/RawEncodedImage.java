package quicktime.util;

import quicktime.QTObject;

/** Stand-in for QuickTime for Java's RawEncodedImage: a view of pixel or compressed image bytes. */
public class RawEncodedImage extends QTObject {
	byte[] data;

	public RawEncodedImage(byte[] data) {
		this.data = data;
	}

	/** Shares the handle's bytes. */
	public static RawEncodedImage fromQTHandle(QTHandle handle) {
		return new RawEncodedImage(handle.data);
	}

	public void copyToArray(int offset, byte[] dest, int destOffset, int length) {
		System.arraycopy(data, offset, dest, destOffset, length);
	}

	public void copyFromArray(int offset, byte[] source, int sourceOffset, int length) {
		System.arraycopy(source, sourceOffset, data, offset, length);
	}

	public byte[] getBytes() {
		return data.clone();
	}

	public int getSize() {
		return data.length;
	}
}
