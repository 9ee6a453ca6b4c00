/*
 * Runs two Remote implementations, WebDav and WebDav_Sockets, against the server that WebDavServer
 * starts once for the whole class. publish is the shared script for one connection: a refused and
 * an accepted login, folder creation, uploads from bytes and from a local file, listings,
 * overwrite rules, downloads, renames, removals and directory moves, with exact error texts or
 * status codes checked along the way. The Log listener records commands, replies and byte counts,
 * so tests can inspect the traffic, for instance to check that the socket version masks the Basic
 * credentials. Server state persists between tests, so each publish call uses its own folder name.
 */
package com.t4l.io.remote;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.t4l.io.MiscIO;
import com.t4l.io.remote.webdav.WebDav;
import com.t4l.io.remote.webdav.WebDavAccount;
import com.t4l.io.remote.webdav.WebDav_Sockets;

/** Both WebDAV implementations against apache2 on loopback. */
public class WebDavTest {
	/**
	 * Runs before every test in the class; the tests rely on WebDavServer.port and
	 * WebDavServer.root afterwards.
	 */
	@BeforeClass
	public static void server() throws Exception {
		WebDavServer.start();
	}

	/**
	 * Keeps only the latest byte count, since each call overwrites it, and appends commands and
	 * replies with no separator, so assertions search with contains.
	 */
	static class Log implements RemoteListener {
		StringBuffer commands = new StringBuffer(), replies = new StringBuffer();
		long bytes;
		public void bytesTransferred(long count, long total) { bytes = count; }
		public void bytesTransferred(long count) { bytes = count; }
		public void logCommand(String command) { commands.append(command); }
		public void logReply(String reply) { replies.append(reply); }
	}

	/**
	 * Only calls setters and returns the same object, so a test can chain a call such as
	 * testConnection directly on the result.
	 */
	static Remote login(Remote r, String password) {
		r.setRemoteHost("127.0.0.1");
		r.setPort(WebDavServer.port);
		r.setTimeout(5000);
		r.setLogin("alice", password);
		return r;
	}

	/**
	 * Joins names with single spaces and marks folders with "(d)"; the trailing space is trimmed,
	 * and an empty array gives "". For example, a file "a b.txt" and a folder "sub/" give "a b.txt
	 * sub/(d)".
	 */
	static String names(RemoteFile[] files) {
		String s = "";
		for (int i = 0; i < files.length; i++) s += files[i].getName() + (files[i].isDirectory() ? "(d) " : " ");
		return s.trim();
	}

	/** The jobs in one folder of the server: connect, browse, upload, download, remove, rename, log. */
	static void publish(Remote r, String site) throws Exception {
		// With the wrong password, testConnection must return false and connect must throw an
		// IllegalArgumentException carrying the server's 401 text word for word.
		assertFalse(login(r, "wrong").testConnection());
		try {
			r.connect(null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Server Error: \"401\" Authorization Required.", e.getMessage());
		}
		assertTrue(login(r, "secret").testConnection());
		assertTrue(r.isConnected());
		Log log = new Log();
		r.addRemoteListener(log);

		// A null parent means the current directory, which is still the root here, so this second
		// mkdir of the same name must fail with the "already exists" message.
		r.mkdir("/", site);
		try {
			r.mkdir(null, site);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Directory \"" + site + "\" already exists.", e.getMessage());
		}
		r.chdir(site);
		// pwd gives the path with a leading slash and the folder name with its space left as is.
		assertEquals("/" + site, r.pwd());
		r.put("hello".getBytes(), "a b.txt");
		File local = new File("target/home/upload.txt");
		MiscIO.writeFile(local, "local file");
		r.put(local.getPath(), "c.txt");
		r.mkdir(null, "sub");
		assertEquals("", names(r.dir("sub")));
		r.cdup();
		r.mkdir("/" + site, "x");
		// The relative and the absolute form must list the same entries in this order, with
		// folders shown with a trailing slash.
		assertEquals("a b.txt c.txt sub/(d) x/(d)", names(r.dir(null)));
		assertEquals("a b.txt c.txt sub/(d) x/(d)", names(r.dir("/" + site)));
		// exists accepts a full path, a parent plus a name, and a folder path ending in a slash.
		assertTrue(r.exists("/" + site + "/a b.txt") && r.exists("/" + site, "sub") && r.exists("/" + site + "/sub/"));
		assertFalse(r.exists("/" + site + "/nothing"));
		assertTrue(r.canWrite(null));
		try {
			// put without the overwrite flag refuses an existing name and reports the absolute
			// path; the three-argument form with true replaces the content, which get then returns
			// as bytes.
			r.put("again".getBytes(), "a b.txt");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("File \"/" + site + "/a b.txt\" already exists.", e.getMessage());
		}
		r.put("again".getBytes(), "a b.txt", true);
		assertEquals("again", new String(r.get("a b.txt")));
		File back = new File("target/home/download.txt");
		r.get(back.getPath(), "/" + site + "/c.txt");
		assertEquals("local file", MiscIO.readFile(back).toString());
		// Reads the uploaded file from the server's own folder on disk, so the upload is confirmed
		// apart from the client.
		assertEquals("local file", MiscIO.readFile(new File(WebDavServer.root, site + "/c.txt")).toString());

		r.rename("c.txt", "d.txt");
		r.rename("x", "y");
		try {
			// Renaming a file onto an existing folder must be refused with HTTP status 412.
			r.rename("d.txt", "y");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Server Error: 412"));
		}
		r.rmdir("sub");
		try {
			// Removing the same folder twice, or deleting a missing file, must give status 404.
			r.rmdir("sub");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Server Error: 404"));
		}
		r.delete("a b.txt");
		assertEquals("d.txt y/(d)", names(r.dir(null)));
		try {
			r.delete("gone.txt");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Server Error: 404"));
		}
		try {
			r.chdir("nowhere");
			fail();
		} catch (Exception e) {
		}
		assertEquals("/" + site, r.pwd());
		r.chdir("y");
		r.cdup();
		r.cdup();
		// From /site/y, two cdup calls reach the root, which pwd reports as "" rather than "/".
		assertEquals("", r.pwd());
		// At least one reply must be a WebDAV multistatus body, as returned for property queries.
		assertTrue(log.replies.toString().contains("multistatus"));
		r.removeRemoteListener(log);
	}

	@Test
	public void theHttpClientImplementationPublishesASite() throws Exception {
		Remote r = new WebDav(null);
		publish(r, "site one");
		try {
			// The connection from publish stays open at the root, so a missing file fetched by
			// absolute path must give 404.
			r.get("/site one/missing.txt");
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Server Error: 404"));
		}
	}

	@Test
	public void port443GoesOverHttps() throws Exception {
		// Listens on a free loopback port (port 0 lets the system choose one) and points the
		// http.proxyHost and http.proxyPort properties at it, so the client's first request
		// arrives on this socket.
		final java.net.ServerSocket proxy = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + proxy.getLocalPort());
		try {
			final Remote r = login(new WebDav(null), "secret");
			r.setPort(443);
			// The connection attempt runs on its own thread because accept blocks this one until
			// the request arrives; a CONNECT line shows that port 443 is sent as HTTPS.
			new Thread() {
				public void run() {
					r.testConnection();
				}
			}.start();
			java.net.Socket s = proxy.accept();
			String request = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream())).readLine();
			s.close();
			assertTrue(request, request.startsWith("CONNECT 127.0.0.1:443 "));
		} finally {
			System.clearProperty("http.proxyHost");
			proxy.close();
		}
	}

	@Test
	public void theSocketImplementationPublishesASiteAndMasksThePassword() throws Exception {
		Remote r = new WebDav_Sockets(null);
		Log log = new Log();
		login(r, "secret").addRemoteListener(log);
		// The listener is added before anything is sent; the last progress count must be the full
		// 3000 bytes.
		r.put(new byte[3000], "big.bin");
		assertEquals(3000, log.bytes);
		assertTrue(log.commands.toString().contains("Authorization: Basic ********"));
		assertFalse(log.commands.toString().contains(com.t4l.awt.Encrypt.base64Encode("alice:secret".getBytes())));
		assertTrue(log.replies.toString().contains("HTTP/1.1 201"));
		publish(r, "site two");
	}

	@Test
	public void anAccountOnAnyPortLoadsWithoutAStoredPassword() throws Exception {
		WebDavAccount account = new WebDavAccount("Loopback");
		account.setHost("127.0.0.1");
		account.setUser("alice");
		account.setPort(WebDavServer.port);
		account.setPassword("secret");
		account.setDefaultDir("/");
		// toString must not contain the password; getAccount then builds a fresh instance from the
		// private ID, and that instance must fail with 401 until a password is set again.
		assertFalse(account.toString(), account.toString().contains("secret"));
		WebDavAccount fresh = WebDavAccount.getAccount(idOf(account));
		try {
			new WebDav_Sockets(null, fresh);
			fail();
		} catch (IllegalArgumentException e) { // the application then asks for the password
			assertTrue(e.getMessage().contains("401"));
		}
		fresh.setPassword("secret");
		// Once the password is set, both constructors must connect at once and start at the root.
		Remote[] remotes = { new WebDav(null, fresh), new WebDav_Sockets(null, fresh) };
		for (int i = 0; i < remotes.length; i++) {
			assertTrue(remotes[i].isConnected());
			assertEquals("", remotes[i].pwd());
		}
	}

	static long idOf(WebDavAccount a) throws Exception {
		// ID is not accessible from here, so it is read through reflection as a boxed Long.
		java.lang.reflect.Field f = WebDavAccount.class.getDeclaredField("ID");
		f.setAccessible(true);
		return ((Long) f.get(a)).longValue();
	}
}
