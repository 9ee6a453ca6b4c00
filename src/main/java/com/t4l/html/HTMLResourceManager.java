package com.t4l.html;

import java.util.Hashtable;

import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;

/**
 * The media folder of a site. Names come back relative to the page ("media/NAME") and URL-safe;
 * a null writer only reserves a name. The writers are kept for the subclass that flushes them.
 */
public class HTMLResourceManager implements ResourceManager {
	static final String FOLDER = "media/";

	/** Resource names (without the folder) to writers, or to the writer's name for a null writer. */
	Hashtable writers = new Hashtable();

	private static String safe(String name) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) && c < 128 || c == '.' || c == '-' || c == '_' ? c : '_');
		}
		return sb.toString();
	}

	/** Keeps the name it is given; a writer already under that name stays. */
	public String addResource(String name, ResourceWriter writer) {
		name = safe(name);
		if (!writers.containsKey(name)) writers.put(name, writer == null ? (Object) name : writer);
		return FOLDER + name;
	}

	/** Numbers the name when it is taken: pic.png, pic_2.png, pic_3.png... */
	public String addUniqueResource(String name, ResourceWriter writer) {
		name = safe(name);
		int dot = name.lastIndexOf('.');
		String base = dot == -1 ? name : name.substring(0, dot), ext = dot == -1 ? "" : name.substring(dot);
		for (int n = 2; writers.containsKey(name); n++) {
			name = base + "_" + n + ext;
		}
		return addResource(name, writer);
	}
}
