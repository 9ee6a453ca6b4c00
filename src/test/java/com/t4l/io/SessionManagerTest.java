/*
 * Checks the session log: initialize writes header lines into a log file and captures standard
 * output, a background job drops sessions older than the threshold, and an upload posts the log as
 * a multipart form to a local server that records each request it receives.
 */
package com.t4l.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The log and its upload. The upload goes to a local server that stands as the HTTP proxy, so
 * no request reaches the report host.
 */
public class SessionManagerTest {
	static File log = new File("target/home/Logs/SessionTest Session Log.txt");
	static HttpServer server;
	/**
	 * Requests seen by the server, appended under the class lock since the handler runs on the
	 * server's threads.
	 */
	static String uploaded = "";

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) != -1) body.write(buf, 0, len);
				synchronized (SessionManagerTest.class) {
					// Records the method, request URI and body; through a proxy the URI is the
					// full target URL.
					uploaded += exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body;
				}
				byte[] reply = "thanks".getBytes();
				exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 404 : 200, reply.length); // the probe fails
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());

		// an old session and a recent one from earlier runs
		log.getParentFile().mkdirs();
		// One second past the threshold, so the first session counts as old, while the second
		// started a minute ago.
		long old = System.currentTimeMillis() - SessionManager.THRESHOLD_TIME - 1000;
		MiscIO.writeFile(log, "Session Log for: then (" + old + ")\nold line\n"
				+ "#####\nheader line\n"
				+ "Session Log for: " + new Date() + " (" + (System.currentTimeMillis() - 60000) + ")\nrecent line\n");
	}

	@Test
	public void logsTheSessionAndTrimsOldOnes() throws Exception {
		SessionManager.initialize("SessionTest", 1.5f, true);
		assertEquals(log.getAbsoluteFile(), SessionManager.getFile().getAbsoluteFile());
		System.out.println("printed after the start");
		// initialize sets the HTTP agent from the application name and version passed to it.
		assertTrue(System.getProperty("http.agent").startsWith("SessionTest/1.5(Java/"));
		String text = MiscIO.readFile(log).toString();
		// Polls up to 300 times every 50 ms, about 15 s, until the old session is gone and the
		// rewritten log uses CRLF line ends.
		for (int i = 0; i < 300 && (text.contains("old line") || !text.contains("header line\r\n***")); i++) { // filterLog runs after a 3 s sleep job
			Thread.sleep(50);
			text = MiscIO.readFile(log).toString();
		}
		assertFalse(text, text.contains("old line"));
		assertTrue(text, text.contains("#####\r\nheader line\r\n***"));
		assertTrue(text, text.contains("recent line"));
		assertTrue(text, text.contains("Log Location: " + log.getAbsolutePath()));
		assertTrue(text, text.contains("Application Version: 1.5"));
		assertTrue(text, text.contains("printed after the start"));

		// Waits up to 5 s for canUploadSessionLog to turn false.
		for (int i = 0; i < 100 && SessionManager.canUploadSessionLog(); i++) Thread.sleep(50);
		assertFalse(SessionManager.canUploadSessionLog());
		SessionManager.uploadSessionLog("Exception", "it broke", true);
		synchronized (SessionManagerTest.class) {
			assertTrue(uploaded, uploaded.contains("POST http://reports.example/logs/log_report.php"));
			assertTrue(uploaded, uploaded.contains("name=\"err_type\""));
			assertTrue(uploaded, uploaded.contains("it broke"));
			assertTrue(uploaded, uploaded.contains("filename=\"session_log"));
		}
		assertTrue(MiscIO.readFile(log).toString().contains("Session Upload Completed: "));

		// printOnce ignores case, so the second message counts as already printed.
		assertTrue(SessionManager.printOnce("Only once"));
		assertFalse(SessionManager.printOnce("ONLY ONCE"));
	}
}
