package com.t4l.audio;

import java.io.File;
import java.io.Serializable;

/**
 * A sound attached to a page: the canvas value AudioUtilities.KEY_AUDIO.
 */
public class AudioEntry implements Serializable {
	protected File file;

	public File getFile() {
		return file;
	}
}
