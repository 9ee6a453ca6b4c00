package quicktime.std.image;

import quicktime.util.QTUtils;

/**
 * Stand-in for QuickTime for Java's CodecNameList: the stand-in's compressors, 'rle ' (Animation,
 * lossless ARGB), 'jpeg' (Photo - JPEG) and 'raw ' (None, lossless ARGB).
 */
public class CodecNameList {
	static final CodecName[] CODECS = { new CodecName(QTUtils.toOSType("rle "), "Animation"),
			new CodecName(QTUtils.toOSType("jpeg"), "Photo - JPEG"), new CodecName(QTUtils.toOSType("raw "), "None") };

	public CodecNameList(int showAll) {
	}

	public int getCount() {
		return CODECS.length;
	}

	public CodecName getNth(int i) {
		return CODECS[i];
	}

	static String nameOf(int cType) {
		for (int i = 0; i < CODECS.length; i++)
			if (CODECS[i].cType == cType)
				return CODECS[i].name;
		return "";
	}
}
