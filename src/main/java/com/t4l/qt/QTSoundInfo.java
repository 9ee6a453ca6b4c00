package com.t4l.qt;

import quicktime.std.movies.media.SoundDescription;
import quicktime.util.QTUtils;

/**
 * Names the formats of QuickTime sound.
 */
public class QTSoundInfo {
	static final String[][] NAMES = { { "raw ", "8-bit Unsigned" }, { "twos", "16-bit Big-Endian" },
			{ "sowt", "16-bit Little-Endian" }, { "ima4", "IMA 4:1" }, { "ulaw", "\u00b5-Law 2:1" }, { "alaw", "A-Law 2:1" },
			{ ".mp3", "MP3" }, { "mp4a", "AAC" } };

	/** A readable name of the sound's codec; the four characters when unknown. */
	public static String describe(SoundDescription sd) {
		String type = QTUtils.fromOSType(sd.getDataFormat());
		for (int i = 0; i < NAMES.length; i++)
			if (NAMES[i][0].equals(type))
				return NAMES[i][1];
		return type;
	}
}
