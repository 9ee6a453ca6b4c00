/*
 * Starts one WebDAV server process for tests: it picks a free port, writes a password file and a
 * configuration into a folder named after that port, hands the files to the server's user, starts
 * the server and waits until the port accepts connections. A shutdown hook stops the process and
 * deletes the folder.
 */
package com.t4l.io.remote;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Debian's apache2 with mod_dav on loopback, Basic authentication for alice/secret, serving a
 * fresh folder under /tmp on a free port; started for a test class, and stopped and removed with
 * the JVM.
 */
public class WebDavServer {
	/**
	 * Set by start and read by tests to build their URLs.
	 */
	public static int port;
	public static File root;
	static Process process;

	public static synchronized void start() throws Exception {
		// Later calls return at once, so several test classes share one server.
		if (process != null) return;
		// Binding to port 0 finds a free port, which is closed again so the server can listen on
		// it.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		final File dir = new File("/tmp/t4l-webdav-" + port);
		root = new File(dir, "root");
		new File(dir, "lock").mkdirs();
		root.mkdirs();
		// The password file uses the {SHA} form, the Base64 text of the SHA-1 digest of the
		// password.
		String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest("secret".getBytes("UTF-8")));
		write(new File(dir, "passwd"), "alice:{SHA}" + sha + "\n");
		String m = "/usr/lib/apache2/modules/";
		// Only the prefork, Basic authentication, file-based user and WebDAV file-system modules
		// are loaded, and every request to the document root needs a valid user.
		write(new File(dir, "httpd.conf"), "ServerRoot " + dir + "\nServerName localhost\nListen 127.0.0.1:" + port + "\n"
				+ "PidFile " + dir + "/httpd.pid\nErrorLog " + dir + "/error.log\n"
				+ "LoadModule mpm_prefork_module " + m + "mod_mpm_prefork.so\nLoadModule authn_core_module " + m + "mod_authn_core.so\n"
				+ "LoadModule authn_file_module " + m + "mod_authn_file.so\nLoadModule authz_core_module " + m + "mod_authz_core.so\n"
				+ "LoadModule authz_user_module " + m + "mod_authz_user.so\nLoadModule auth_basic_module " + m + "mod_auth_basic.so\n"
				+ "LoadModule dav_module " + m + "mod_dav.so\nLoadModule dav_fs_module " + m + "mod_dav_fs.so\n"
				+ "User www-data\nGroup www-data\nDavLockDB " + dir + "/lock/DavLock\nDocumentRoot " + root + "\n"
				+ "<Directory " + root + ">\nDav On\nAuthType Basic\nAuthName webdav\nAuthUserFile " + dir + "/passwd\nRequire valid-user\n</Directory>\n");
		// The server runs as www-data, which must own the served folder and the lock folder to
		// write and lock files there.
		new ProcessBuilder(new String[] { "chown", "-R", "www-data", root.getPath(), new File(dir, "lock").getPath() }).start().waitFor();
		// in a session of its own: on shutdown apache2 signals its whole process group
		process = new ProcessBuilder(new String[] { "setsid", "apache2", "-f", dir + "/httpd.conf", "-DFOREGROUND" }).inheritIO().start();
		// The hook waits for the server to end before removing the folder it writes into.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				process.destroy();
				try {
					process.waitFor();
					new ProcessBuilder(new String[] { "rm", "-rf", dir.getPath() }).start().waitFor();
				} catch (Exception e) {
				}
			}
		});
		// Tries to connect up to 100 times with 100 ms pauses, about 10 s, before giving up.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("apache2 did not start on port " + port);
	}

	/** Starts the server by hand and keeps it running. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("WebDAV server for alice/secret on http://127.0.0.1:" + port + "/ serving " + root);
		// Blocks until the server process ends.
		process.waitFor();
	}

	static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}
}
