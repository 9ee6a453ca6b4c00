package com.t4l.visual;

import java.util.Enumeration;
import java.util.Hashtable;

import com.t4l.tree.DocumentNode;

/**
 * The group that holds a document's pages, and the site's values such as its meta tags.
 */
public class VisualCanvasGroup extends DocumentNode {
	/** The String values whose keys start with prefix, under their whole keys. */
	public Hashtable getFamily(String prefix) {
		Hashtable family = new Hashtable();
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			if (key instanceof String && ((String) key).startsWith(prefix) && values.get(key) instanceof String)
				family.put(key, values.get(key));
		}
		return family;
	}
}
