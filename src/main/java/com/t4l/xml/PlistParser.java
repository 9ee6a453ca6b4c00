package com.t4l.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlistParser {

	public PlistParser() {
	}

	public Map plistFromData(InputStream in) throws Exception {
		return plistFromData(new XMLParser(in));
	}

	public Map plistFromData(XMLParser parser) throws Exception {
		XMLTag main = getDict(parser.getTags());
		Map plist = new Hashtable();
		mapTag(main, plist);
		return plist;
	}

	private XMLTag getDict(XMLTag tag) {
		if (tag.getName().equals("dict"))
			return tag;
		int c = tag.getTagCount();
		XMLTag ret = null;
		for (int i = 0; i < c; i++) {
			if ((ret = getDict(tag.getTag(i))) != null)
				break;
		}
		return ret;
	}

	private void mapTag(XMLTag tag, Object map) {
		int c = tag.getTagCount();
		for (int i = 0; i < c; i++) {
			XMLTag child = tag.getTag(i);
			String name = child.getName();
			if (map instanceof List)
				name = "key";
			if (name.equals("key")) {
				String key = child.getValue();
				if (!(map instanceof List)) {
					child = null;
					i++;
				}
				if (key != null && supportsKey(key) || map instanceof List) {
					if (child == null)
						child = tag.getTag(i);
					Object value = null;
					String type = child.getName();
					if (type.equals("integer")) {
						value = Long.decode(child.getValue());
					} else if (type.equals("real")) {
						value = Double.valueOf(child.getValue());
					} else if (type.equals("string") || type.equals("date") || type.equals("data")) {
						value = child.getValue();
					} else if (type.equals("true") || type.equals("true/")) {
						value = Boolean.TRUE;
					} else if (type.equals("false") || type.equals("false/")) {
						value = Boolean.FALSE;
					} else if (type.equals("dict")) {
						value = new Hashtable();
						mapTag(child, value);
					} else if (type.equals("array")) {
						value = new ArrayList();
						mapTag(child, value);
					} else {
						System.err.println("What do I do with a type \"" + type + "\"?");
						System.out.println(
							child.getName()
								+ " "
								+ child.getAttributeCount()
								+ " "
								+ child.getChildCount()
								+ " "
								+ child.getValueCount()
								+ " "
								+ child.getDescendantCount());
					}
					if (value != null) {
						if (map instanceof Map)
							((Map) map).put(key, value);
						else if (map instanceof List)
							((List) map).add(value);
					}
				}

			} else {
				System.err.println("Got a tag with no preceding key: " + name);
			}
		}
	}

	protected boolean supportsKey(String key) {
		return true;
	}

	public static void main(String[] args) {
		Map map = null;
		try {
			System.out.println("Starting...");
			long start = System.currentTimeMillis();

			String pathToXML = "/Users/user/Desktop/testpath.xml";

			File file = new File(pathToXML);
			if (file.exists() && file.canRead()) {
				FileInputStream fis = new FileInputStream(file);
				XMLParser parser = new XMLParser(fis);
				XMLUtils.println(System.out, parser.getTags(), "");
				PlistParser p = new PlistParser();
				map = p.plistFromData(parser);
				fis.close();
			} else {
				return;
			}
			System.out.println("Load: " + (System.currentTimeMillis() - start) + "ms");
			describeMap(map, "");
			Thread.sleep(10000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void describeMap(Map map, String off) {
		if (map == null)
			return;
		Set keys = map.keySet();
		Iterator k = keys.iterator();
		while (k.hasNext()) {
			Object key = k.next();
			Object value = map.get(key);
			if (value instanceof Map)
				describeMap((Map) value, off + " ");
		}
	}
}
