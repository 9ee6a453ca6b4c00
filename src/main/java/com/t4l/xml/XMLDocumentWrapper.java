package com.t4l.xml;

import com.t4l.Application;
import com.t4l.debug.BuildInfo;
import com.t4l.error.ErrorManager;
import com.t4l.io.ResourceManager;
import com.t4l.tree.DocumentNode;
import com.t4l.util.Nameable;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** Wrapper of any XMLSerializable object to add any standard xml document header and end tags. */
public class XMLDocumentWrapper implements XMLSerializable, Nameable {

	XMLSerializable obj;
	String name = "Untitled";

	public static float getInternalVersion(XMLTag tag) {
		try {
			XMLTag root = tag;
			while (root.getParent().getParent().getParent() != null) {
				root = root.getParent();
			}
			float writtenVersion = 0.0f;
			boolean hit = false;
			for (int i = 0; i < root.getTagCount(); ++i) {
				if (writtenVersion == 0.0f && root.getTag(i).getName().equals("key") && root.getTag(i).getValue().equals("internal_version")) {
					hit = true;
				} else if (writtenVersion == 0.0f && hit) {
					writtenVersion = Float.parseFloat(root.getTag(i).getValue());
				}
			}
			return writtenVersion;
		} catch (Exception e) {
			ErrorManager.println(e);
			return 0.0f;
		}
	}

	public XMLDocumentWrapper(XMLSerializable s) {
		obj = s;
	}

	public XMLDocumentWrapper(XMLSerializable s, String name) {
		obj = s;
		setName(name);
	}

	public XMLDocumentWrapper(XMLSerializable s, String name, String path) {
		obj = s;
		setName(name);
		if (s instanceof DocumentNode) {
			((DocumentNode) s).setValue("creator", Application.getApplicationName() + " " + Application.getApplicationMinorVersion());
			((DocumentNode) s).setValue("creator_version", new Float(Application.getApplicationVersion()));
			((DocumentNode) s).setValue("creator_build", BuildInfo.buildNumber);
			((DocumentNode) s).setValue("save_path", path);
			((DocumentNode) s).setValue("internal_version", new Float(0.1f));
		} else {
			throw new IllegalArgumentException("Unknown serializable type, unable to set properties of object:" + s.getClass());
		}
	}

	public String getName() {
		if (obj instanceof Nameable)
			return ((Nameable) obj).getName();
		return name;

	}

	public boolean isRenameable() {
		if (obj instanceof Nameable)
			return ((Nameable) obj).isRenameable();
		return true;
	}

	public boolean setName(String s) {
		if (obj instanceof Nameable)
			return ((Nameable) obj).setName(s);
		name = s;
		return true;
	}

	public void outputXML(PrintStream out, String offset, ResourceManager rm) {
		out.println(offset + "<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.println(offset + "<!DOCTYPE document PUBLIC \"-//Example Corp//DTD DOC 1.0//EN\" \"http://dtd.example/document.dtd\">");
		Hashtable properties = new Hashtable();
		addSystemProperty("java.vm.version", properties);
		addSystemProperty("java.vm.vendor", properties);
		addSystemProperty("os.name", properties);
		addSystemProperty("os.version", properties);
		addSystemProperty("user.name", properties);
		addSystemProperty("user.country", properties);
		addSystemProperty("user.language", properties);
		outputXML(properties, out, offset);
		out.println(offset + "<document>");
		obj.outputXML(out, offset + "\t", rm);
		out.println(offset + "</document>");
	}

	public static void addSystemProperty(String property, Hashtable table) {
		if (System.getProperty(property) != null) {
			table.put(property, System.getProperty(property));
		}
	}

	public static void outputXML(Hashtable properties, PrintStream out, String offset) {
		Enumeration e = properties.keys();
		while (e.hasMoreElements()) {
			String k = e.nextElement().toString();
			Object v = properties.get(k);

			out.println(offset + "<!-- " + k + " = " + v + " -->");
		}
	}
}
