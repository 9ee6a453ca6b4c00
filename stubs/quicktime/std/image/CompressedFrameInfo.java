package quicktime.std.image;

/** Stand-in for QuickTime for Java's CompressedFrameInfo: what compressing a frame gave. */
public class CompressedFrameInfo {
	int similarity, dataSize;

	CompressedFrameInfo(int similarity, int dataSize) {
		this.similarity = similarity;
		this.dataSize = dataSize;
	}

	public int getSimilarity() {
		return similarity;
	}

	public int getDataSize() {
		return dataSize;
	}
}
