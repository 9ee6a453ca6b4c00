package com.t4l.io.remote.webdav;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * A WebDAV PROPFIND of a resource and its children (Depth 1); a null body asks for all
 * properties.
 */
public class PropfindMethod extends EntityEnclosingMethod {
	public PropfindMethod(String uri, String xmlBody) throws UnsupportedEncodingException {
		super(uri);
		setRequestHeader("Depth", "1");
		if (xmlBody != null) setRequestEntity(new StringRequestEntity(xmlBody, "text/xml", "UTF-8"));
	}

	public String getName() {
		return "PROPFIND";
	}

	/** A request with a body is not redirected. */
	public void setFollowRedirects(boolean followRedirects) {
	}
}
