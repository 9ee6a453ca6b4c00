package com.t4l.util.win32.registry;

/**
 * A way of reading and writing the Windows registry.
 */
public interface RegTool {
	/** Whether this tool can reach the registry on this machine. */
	public boolean isAvailable();

	/** A string value, or null when it does not exist. */
	public String get(String root, String path, String value) throws Exception;

	/** The names of the subkeys of a key. */
	public String[] getSubkeys(String root, String path);

	/** Writes a string value. */
	public void put(String root, String path, String value, String data) throws Exception;

	/** Does this key exist in the registry */
	public boolean keyExists(String root, String path) throws Exception;
}
