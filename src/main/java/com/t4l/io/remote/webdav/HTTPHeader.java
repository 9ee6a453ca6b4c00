package com.t4l.io.remote.webdav;

import java.util.Vector;

/**
 * The request line and headers of an HTTP/1.0 request, in the order they were put; the body
 * follows toString().
 */
public class HTTPHeader {
	private String method, path;
	private Vector names = new Vector(), values = new Vector();

	HTTPHeader(String method, String path) {
		this.method = method;
		this.path = path;
	}

	/** Replaces a header of the same name. */
	public void put(String name, String value) {
		int i = names.indexOf(name);
		if (i == -1) {
			names.add(name);
			values.add(value);
		} else {
			values.set(i, value);
		}
	}

	public void remove(String name) {
		int i = names.indexOf(name);
		if (i != -1) {
			names.remove(i);
			values.remove(i);
		}
	}

	/** The path is percent-encoded, except its "/". */
	public String toString() {
		StringBuffer sb = new StringBuffer(method + " " + encode(path) + " HTTP/1.0\r\n");
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i) + ": " + values.get(i) + "\r\n");
		}
		return sb.append("\r\n").toString();
	}

	static String encode(String path) {
		try {
			return new java.net.URI(null, null, path, null).toASCIIString();
		} catch (java.net.URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
