package com.t4l.net;

/**
 * The JVM's proxy: http.proxyHost and http.proxyPort, given on the command line or as the
 * preferences System.http.proxyHost and System.http.proxyPort. HTTPS uses the same proxy
 * unless it has its own.
 */
public class Proxy {
	public static void initialize() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) return;
		String port = System.getProperty("http.proxyPort", "80");
		if (System.getProperty("https.proxyHost") == null) {
			System.setProperty("https.proxyHost", host);
			System.setProperty("https.proxyPort", port);
		}
		System.out.println("Proxy: " + host + ":" + port);
	}
}
