package com.t4l.tree;

import java.util.Hashtable;

import com.t4l.xml.XMLSerializable;

/**
 * A node of a document, with a table of values.
 */
public abstract class DocumentNode implements XMLSerializable {
	protected Hashtable values = new Hashtable();

	/** Stores a value; null removes it. Returns whether the stored value changed. */
	public boolean setValue(String key, Object value) {
		Object old = value == null ? values.remove(key) : values.put(key, value);
		return value == null ? old != null : !value.equals(old);
	}
}
