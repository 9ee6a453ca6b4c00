package com.t4l.io.remote.webdav;

import org.apache.commons.httpclient.HttpMethodBase;

/**
 * A WebDAV MOVE to an absolute URL, never replacing what is there.
 */
public class MoveMethod extends HttpMethodBase {
	public MoveMethod(String uri, String destinationUrl) {
		super(uri);
		setRequestHeader("Destination", destinationUrl);
		setRequestHeader("Overwrite", "F");
	}

	public String getName() {
		return "MOVE";
	}
}
