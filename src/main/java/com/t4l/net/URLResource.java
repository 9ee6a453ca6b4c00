package com.t4l.net;

import java.io.Serializable;
import java.net.URL;

/**
 * A document value that points to a file by its URL.
 */
public class URLResource implements Serializable {
	private URL url;

	public URLResource(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}
}
