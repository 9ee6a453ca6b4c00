package com.t4l.io;

/**
 * Collects the resources written with a document. Each method returns the name the resource is
 * stored under.
 */
public interface ResourceManager {
	public String addResource(String name, ResourceWriter writer);

	public String addUniqueResource(String name, ResourceWriter writer);
}
