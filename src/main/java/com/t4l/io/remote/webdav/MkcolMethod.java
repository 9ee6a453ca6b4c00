package com.t4l.io.remote.webdav;

import org.apache.commons.httpclient.HttpMethodBase;

/**
 * A WebDAV MKCOL: creates a folder.
 */
public class MkcolMethod extends HttpMethodBase {
	public MkcolMethod(String uri) {
		super(uri);
	}

	public String getName() {
		return "MKCOL";
	}
}
