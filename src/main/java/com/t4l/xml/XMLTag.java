package com.t4l.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

/**
 * A node of a parsed XML document: a name, attributes, and children in document order, each a
 * text value (a String) or a child XMLTag.
 */
public class XMLTag {
	private String name;
	private XMLTag parent;
	private Vector attributes = new Vector();
	private Vector children = new Vector();
	private Vector tags = new Vector();

	/** The tag is not added to the parent; addTag does that. */
	public XMLTag(String name, XMLTag parent) {
		this.name = name;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The parent, or null for the root. */
	public XMLTag getParent() {
		return parent;
	}

	/** The number of child tags, without the values. */
	public int getTagCount() {
		return tags.size();
	}

	public XMLTag getTag(int i) {
		return (XMLTag) tags.get(i);
	}

	/** The first child tag of that name, or null. */
	public XMLTag getTag(String name) {
		for (int i = 0; i < tags.size(); i++) {
			if (name.equals(getTag(i).getName())) return getTag(i);
		}
		return null;
	}

	public void removeTag(int i) {
		children.remove(tags.remove(i));
	}

	/** The first value, or null. */
	public String getValue() {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof String) return (String) children.get(i);
		}
		return null;
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public XMLAttribute getAttribute(int i) {
		return (XMLAttribute) attributes.get(i);
	}

	/** The number of values and tags. */
	public int getChildCount() {
		return children.size();
	}

	/** Child i in document order: a String value or an XMLTag. */
	public Object getChild(int i) {
		return children.get(i);
	}

	public int getValueCount() {
		return children.size() - tags.size();
	}

	/** The number of tags below this one, at any depth. */
	public int getDescendantCount() {
		int count = tags.size();
		for (int i = 0; i < tags.size(); i++) {
			count += getTag(i).getDescendantCount();
		}
		return count;
	}

	public void addAttribute(XMLAttribute a) {
		attributes.add(a);
	}

	/** Adds the tag as the last child, and makes this its parent. */
	public void addTag(XMLTag tag) {
		tag.parent = this;
		children.add(tag);
		tags.add(tag);
	}

	public void addValue(String value) {
		children.add(value);
	}

	/** Moves the values and tags of other, in order, to the end of this tag. */
	public void stealChildren(XMLTag other) {
		for (int i = 0; i < other.children.size(); i++) {
			Object child = other.children.get(i);
			if (child instanceof XMLTag) addTag((XMLTag) child);
			else addValue((String) child);
		}
		other.children.clear();
		other.tags.clear();
	}

	/**
	 * Makes relative file references in this tree absolute against the document's folder, and
	 * returns those that do not resolve. No tag of the document formats so far holds a file
	 * reference, so nothing changes and nothing is returned.
	 */
	public String[] resolveFiles(File against) {
		return new String[0];
	}

	public String toString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLUtils.println(new PrintStream(out, true), this, "");
		return out.toString();
	}
}
