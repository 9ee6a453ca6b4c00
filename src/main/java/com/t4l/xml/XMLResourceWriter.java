package com.t4l.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import com.t4l.io.ResourceManager;
import com.t4l.io.ResourceWriter;

/**
 * Writes an XMLSerializable as UTF-8 XML, handing its resources to a ResourceManager.
 */
public class XMLResourceWriter implements ResourceWriter {
	XMLSerializable obj;
	ResourceManager rm;

	public XMLResourceWriter(XMLSerializable obj, ResourceManager rm) {
		this.obj = obj;
		this.rm = rm;
	}

	/** The stream is flushed, not closed. */
	public void outputResource(OutputStream out) throws IOException {
		PrintStream ps = new PrintStream(out, false, "UTF-8");
		obj.outputXML(ps, "", rm);
		ps.flush();
	}

	/** Writing the XML adds the resources, so it must happen once only. */
	public boolean isComparable() {
		return false;
	}
}
