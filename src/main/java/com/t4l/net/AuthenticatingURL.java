package com.t4l.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A URL and its connection. HTTP goes through HttpURLConnection, so the JVM's proxy settings
 * (http.proxyHost, http.proxyPort) apply.
 */
public class AuthenticatingURL {
	private URL url;
	private URI uri;
	private URLConnection connection;

	/** Throws when the URL is not a valid URI. */
	public AuthenticatingURL(URL url) throws URISyntaxException {
		this.url = url;
		this.uri = url.toURI();
	}

	public AuthenticatingURL(String url) throws IOException, URISyntaxException {
		this(new URL(url));
	}

	public URI getURI() {
		return uri;
	}

	public String getFile() {
		return url.getFile();
	}

	/** Opens the connection; for HTTP it sends a GET. */
	public void connect() throws IOException {
		connection = url.openConnection();
		connection.connect();
	}

	public InputStream openStream() throws IOException {
		return url.openStream();
	}

	/** The HTTP status of the connection, or -1. */
	public int getStatus() throws IOException {
		if (connection instanceof HttpURLConnection)
			return ((HttpURLConnection) connection).getResponseCode();
		return -1;
	}

	public void disconnect() {
		if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
	}

	public String toString() {
		return url.toString();
	}
}
