package com.t4l.audio.tts;

import com.t4l.audio.AudioEntry;
import com.t4l.tree.Document;
import com.t4l.visual.VisualMember;

/**
 * Spoken text for a page: the text, and the ID of the page's text box that is spoken.
 */
public class TTSEntry extends AudioEntry {
	protected String tts;
	protected long textBoxID = -1;

	/** The spoken text box, or null. */
	public VisualMember getTextBox(Document d) {
		return (VisualMember) d.getObjectID(textBoxID);
	}

	public String getTTS() {
		return tts;
	}
}
