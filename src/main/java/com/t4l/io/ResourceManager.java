package com.t4l.io;

/**
 * Collects the resources written with a document. Each method returns the name the resource is
 * stored under.
 */
public interface ResourceManager {
	public String addResource(String name, ResourceWriter writer);

	public String addUniqueResource(String name, ResourceWriter writer);

	/** priority is 0 to 4 (2 by default); higher priorities are written first. */
	public String addUniqueResource(String name, ResourceWriter writer, int priority);
}
