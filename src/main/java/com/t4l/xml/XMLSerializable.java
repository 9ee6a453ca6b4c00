package com.t4l.xml;

import java.io.PrintStream;

import com.t4l.io.ResourceManager;

/**
 * Something that writes itself as XML, handing its binary parts to a ResourceManager.
 */
public interface XMLSerializable {
	/** Writes the XML, each line starting with offset. */
	public void outputXML(PrintStream out, String offset, ResourceManager rm);
}
