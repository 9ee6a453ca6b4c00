package com.t4l.io.remote.webdav;

import org.apache.commons.httpclient.methods.PutMethod;

/**
 * A PUT that, without overwrite, asks the server not to replace an existing resource.
 */
public class WebDAVPutMethod extends PutMethod {
	public WebDAVPutMethod(String uri, boolean overwrite) {
		super(uri);
		if (!overwrite) setRequestHeader("If-None-Match", "*");
	}

	/** A request with a body is not redirected. */
	public void setFollowRedirects(boolean followRedirects) {
	}
}
