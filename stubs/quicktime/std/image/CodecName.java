package quicktime.std.image;

/** Stand-in for QuickTime for Java's CodecName: a compressor's type and name. */
public class CodecName {
	int cType;
	String name;

	CodecName(int cType, String name) {
		this.cType = cType;
		this.name = name;
	}

	public int getCType() {
		return cType;
	}

	public String getTypeName() {
		return name;
	}
}
