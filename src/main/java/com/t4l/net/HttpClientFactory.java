/*
 * Builds a new HttpClient on each call, copying the JVM's http.proxyHost, http.proxyPort and
 * http.agent properties into it when they are set.
 */
package com.t4l.net;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Makes HTTP clients that use the JVM's proxy settings and user agent.
 */
public class HttpClientFactory {
	public static HttpClient getClient() {
		HttpClient client = new HttpClient();
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			// With a host but no port, port 80 is used; a non-numeric port makes parseInt throw
			// NumberFormatException.
			client.getHostConfiguration().setProxy(host,
					Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
		if (System.getProperty("http.agent") != null)
			client.getParams().setParameter(HttpMethodParams.USER_AGENT, System.getProperty("http.agent"));
		return client;
	}
}
