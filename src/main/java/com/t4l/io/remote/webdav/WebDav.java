/*
 * Implements the Remote file interface over WebDAV using Apache Commons HttpClient. Each operation
 * resolves a path against currentDirectory, builds a URI from scheme, host and port, and prepares
 * the request in registerMethod. It then executes the request, reads the body into lastReply
 * through logReply, releases the connection and maps the HTTP status to a result or an
 * IllegalArgumentException. setLogin must run before any request, because registerMethod copies
 * basicAuthentication into every Authorization header. chdir, cdup and isDirectory change the
 * shared currentDirectory, list it, and put back the old value when the listing fails.
 */
package com.t4l.io.remote.webdav;

import com.t4l.awt.Encrypt;
import com.t4l.error.ErrorManager;
import com.t4l.io.remote.Remote;
import com.t4l.io.remote.RemoteAccount;
import com.t4l.io.remote.RemoteFile;
import com.t4l.io.remote.RemoteListener;
import com.t4l.net.HttpClientFactory;
import com.t4l.xml.XMLParser;
import com.t4l.xml.XMLTag;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.OptionsMethod;

public class WebDav implements Remote {
	JFrame frame;
	/**
	 * port starts at 80, and timeout stays 0 until setTimeout; getHttpClient applies timeout to
	 * every request.
	 */
	int port = 80, timeout;
	/**
	 * currentDirectory always ends with "/" after chdir or cdup, so relative names can be appended
	 * directly and pwd can drop the last character.
	 */
	String host, user, password, md5password, basicAuthentication, currentDirectory = "/", currentFilename;
	/**
	 * lf is the line ending used inside the XML body that checkConnection sends.
	 */
	String scheme = "http", lf = "\r\n";

	public WebDav(JFrame frame) {
		this.frame = frame;
	}

	public WebDav(JFrame frame, RemoteAccount account) throws Exception {
		this(frame);
		loadAccount(account);
	}

	@Override
	public void loadAccount(RemoteAccount account) throws Exception {
		setRemoteHost(account.getHost());
		setLogin(account.getUser(), account.getPassword());
		setPort(account.getPort());
		setTimeout(account.getTimeout());
		chdir(account.getDefaultDir());
	}

	@Override
	public void setRemoteHost(String host) {
		this.host = host;
	}

	@Override
	public void setLogin(String user, String password) {
		this.user = user;
		this.password = password;
		// md5password holds the plain password unless MD5 is available; then it becomes the digest
		// bytes decoded as a String.
		md5password = password;
		if (password != null) try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(password.getBytes());
			byte b[] = md.digest();
			md5password = new String(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String auth = user + ':' + password;
		try {
			// Basic authentication takes base64 of "user:password"; registerMethod sends the
			// result with every request.
			basicAuthentication = Encrypt.base64Encode(auth.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPort(int port) {
		this.port = port;
		// Port 443 is HTTPS, so the Basic credentials are not sent in the clear there.
		scheme = port == 443 ? "https" : "http";
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public void chdir(String d) throws Exception {
		if (d == null) return;

		String oldDir = currentDirectory;
		if (!d.startsWith("/")) currentDirectory += d;
		else currentDirectory = d;
		if (!currentDirectory.endsWith("/")) currentDirectory += "/";

		// The exception is held until the old directory is restored, so a failed listing leaves
		// currentDirectory at its last working value.
		Exception ex = null;
		try {
			dir(null);
		} catch (Exception e) {
			currentDirectory = oldDir;
			ex = e;
		}
		if (ex != null) throw ex;
	}

	@Override
	public void cdup() {
		if (currentDirectory.equals("/")) return;
		String oldDir = currentDirectory;
		currentDirectory = currentDirectory.substring(0, currentDirectory.length() - 1);
		currentDirectory = currentDirectory.substring(0, currentDirectory.lastIndexOf("/"));
		if (!currentDirectory.endsWith("/")) currentDirectory += "/";
		try {
			dir(null);
		} catch (Exception e) {
			currentDirectory = oldDir;
			e.printStackTrace();
		}
	}

	@Override
	public String pwd() throws Exception {
		// Drops the trailing slash: "/dav/" gives "/dav", and the root "/" gives "".
		return currentDirectory.substring(0, currentDirectory.length() - 1);
	}

	@Override
	public void rmdir(String dir) throws Exception {
		// A relative name resolves against currentDirectory. A path without a trailing slash is
		// checked with isDirectory, which may list the parent, and gets "/" so the DELETE targets
		// the collection URI.
		if (!dir.startsWith("/")) dir = currentDirectory + dir;
		try {
			if (!dir.endsWith("/") && isDirectory(dir)) {
				dir += "/";
			}
			delete(dir);
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void rmdir(String dir, boolean recurse) throws Exception {
		rmdir(dir);
	}

	@Override
	public void rename(String f, String t) throws Exception {
		try {
			//move method
			//path is the full path of the object you want to move, such as 
			///dav/DSC_3023.JPG, destination is the target path such as
			// /newdav/myPix/NewPix_20010117.JPG
			String path, dest;
			if (f.startsWith("/")) path = f;
			else path = currentDirectory + f;
			if (t.startsWith("/")) dest = t;
			else dest = currentDirectory + t;

			if (!path.endsWith("/") && isDirectory(path)) {
				path += "/";
				if (!dest.endsWith("/")) dest += "/";
			}

			// The destination is converted to an ASCII string, so characters outside ASCII are
			// percent-encoded before they go into the MOVE request.
			dest = new URI(scheme, null, host, port, dest, null, null).toASCIIString();
			URI uri = new URI(scheme, null, host, port, path, null, "");
			HttpClient httpClient = getHttpClient();
			MoveMethod method = new MoveMethod(uri.toString(), dest);

			registerMethod(method);
			int status = httpClient.executeMethod(method);
			logReply(method.getResponseBodyAsStream());
			method.releaseConnection();

			// Only 201 Created counts as success; any other status, including 204, throws.
			if (status != HttpStatus.SC_CREATED) {
				throw new IllegalArgumentException("Server Error: " + status + " Could not rename: \"" + path + "\"");
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void delete(String file) throws Exception {
		//path = webdav resource URI.
		String path = currentDirectory;
		if (file.startsWith("/")) path = file;
		else path += file;
		URI uri = new URI(scheme, null, host, port, path, null, "");
		HttpClient httpClient = getHttpClient();
		DeleteMethod method = new DeleteMethod(uri.toString());

		registerMethod(method);
		int status = httpClient.executeMethod(method);
		logReply(method.getResponseBodyAsStream());
		method.releaseConnection();

		if (status != HttpStatus.SC_NO_CONTENT && status != HttpStatus.SC_OK) {
			throw new IllegalArgumentException("Server Error: " + status + " Could not delete: \"" + path + "\"");
		}
	}

	@Override
	public void get(OutputStream out, String file) throws Exception {
		String path = file;
		if (!path.startsWith("/")) path = currentDirectory + file;

		URI uri = new URI(scheme, null, host, port, path, null, "");
		HttpClient httpClient = getHttpClient();
		GetMethod method = new GetMethod(uri.toString());

		registerMethod(method);
		int status = httpClient.executeMethod(method);
		if (status != HttpStatus.SC_OK) {
			method.releaseConnection();
			throw new IllegalArgumentException("Server Error: " + status + " Could not get file: \"" + path + "\"");
		}

		DataInputStream in = new DataInputStream(method.getResponseBodyAsStream());
		byte[] buffer = new byte[1024];
		int l;
		while ((l = in.read(buffer)) > 0) {
			out.write(buffer, 0, l);
		}
		in.close();
		method.releaseConnection();
	}

	@Override
	public byte[] get(String file) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		get(bos, file);
		bos.close();
		return bos.toByteArray();
	}

	@Override
	public void get(String local, String file) throws Exception {
		FileOutputStream fos = new FileOutputStream(local);
		get(fos, file);
		fos.close();
	}

	@Override
	public void mkdir(String dir, String name) throws Exception {
		String path = dir;
		if (path == null) path = currentDirectory;
		if (!path.endsWith("/")) path += "/";
		path += name;
		if (!path.endsWith("/")) path += "/";
		if (exists(path)) {
			throw new IllegalArgumentException("Directory \"" + name + "\" already exists.");
		}

		URI uri = new URI(scheme, null, host, port, path, null, "");
		HttpClient httpClient = getHttpClient();
		MkcolMethod method = new MkcolMethod(uri.toString());

		registerMethod(method);
		int status = httpClient.executeMethod(method);
		logReply(method.getResponseBodyAsStream());
		method.releaseConnection();

		if (status != HttpStatus.SC_CREATED) {
			throw new IllegalArgumentException("Server Error: " + status + " Could not create directory: \""
					+ path + "\"");
		}
	}

	@Override
	public RemoteFile[] dir(String path) throws Exception {
		//dir method
		if (path != null) chdir(path);
		path = currentDirectory;

		URI uri = new URI(scheme, null, host, port, path, null, "");
		HttpClient httpClient = getHttpClient();
		PropfindMethod method = new PropfindMethod(uri.toString(), null);
		registerMethod(method);

		int status = httpClient.executeMethod(method);
		logReply(method.getResponseBodyAsStream());
		method.releaseConnection();

		Vector<WebDavRemoteFile> dir = new Vector<WebDavRemoteFile>();

		String hostpath = host;
		if (!hostpath.startsWith("http")) hostpath = "http://" + hostpath;
		hostpath += currentDirectory;
		String response = getLastReply();
		// Only 207 Multi-Status is accepted. An empty body gives an empty array, and entries are
		// sorted with RemoteFileComparator(false).
		if (status == HttpStatus.SC_MULTI_STATUS) {
			if (response != null && response.length() > 0) {
				XMLParser p = new XMLParser(response);
				dir = new Vector<WebDavRemoteFile>();
				parseFileReturn(p.getTags(), dir);
				RemoteFile[] ret = dir.toArray(new RemoteFile[dir.size()]);
				Arrays.sort(ret, new RemoteFile.RemoteFileComparator(false));
				return ret;
			}
			return new RemoteFile[0];
		} else {
			throw new IllegalArgumentException("Server Error: \"" + status + "\" Could not return directory listing: " + path);
		}
	}

	/*
	 * Collects every href entry of a PROPFIND multistatus response; hrefs
	 * ending in "/" are directories.
	 */
	private void parseFileReturn(XMLTag tag, Vector vector) {
		// Walks the XML tree depth-first and matches any tag whose lowercase name contains "href",
		// such as "D:href". The directory's own href cleans to "" and is skipped, so only its
		// children are listed.
		for (int i = 0; i < tag.getChildCount(); i++) {
			Object child = tag.getChild(i);
			if (child instanceof XMLTag) {
				XMLTag childTag = (XMLTag) child;
				if (childTag.getName().toLowerCase().indexOf("href") != -1 && childTag.getValue() != null) {
					String clean = cleanDirectoryPath(childTag.getValue());
					if (clean.length() > 0) {
						boolean isDirectory = clean.endsWith("/");
						vector.add(new WebDavRemoteFile(clean, !isDirectory));
					}
				}
				parseFileReturn(childTag, vector);
			}
		}
	}

	private String cleanDirectoryPath(String p) {
		if (p.indexOf("://") != -1) { //should be http
			p = p.substring(p.indexOf("://") + 3, p.length());
			if (p.indexOf("/") != -1) {
				p = p.substring(p.indexOf("/"), p.length());
			}
		}
		try {
			p = new URI(p).getPath();
		} catch (Exception e) {
		}
		if (p.startsWith(currentDirectory)) p = p.substring(currentDirectory.length());
		return p;
	}

	@Override
	public boolean exists(String path, String file) {
		if (path == null) path = currentDirectory;
		if (!path.endsWith("/")) path += "/";
		path += file;

		if (!file.endsWith("/")) {
			if (isDirectory(path)) path += "/";
		}
		return exists(path);
	}

	@Override
	public boolean exists(String path) {
		//Propfind resource ?
		boolean exists = false;
		try {
			URI uri = new URI(scheme, null, host, port, path, null, "");
			HttpClient httpClient = getHttpClient();

			PropfindMethod method = new PropfindMethod(uri.toString(), null);

			registerMethod(method);
			int status = httpClient.executeMethod(method);
			logReply(method.getResponseBodyAsStream());
			method.releaseConnection();

			exists = (status == HttpStatus.SC_OK || status == HttpStatus.SC_MULTI_STATUS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	@Override
	public boolean isConnected() {
		try {
			checkConnection(null, true);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Throws an exception if a connection could not be established, or the user
	 * is not authorized
	 * @throws Exception
	 */
	private void checkConnection(String path, boolean authenticate) throws Exception {
		// With authenticate it sends a PROPFIND allprop body; otherwise it sends OPTIONS on the
		// bare path. Status 207, 200 and 301 pass, while 401 and 405 throw their own specific
		// messages.
		if (path == null) path = currentDirectory;
		URI uri = new URI(scheme, null, host, port, path, null, "");
		HttpClient httpClient = getHttpClient();
		HttpMethod method = null;
		if (authenticate) {
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + lf);
			sb.append("<propfind xmlns=\"DAV:\"><allprop/></propfind>" + lf);
			sb.append("\r\n");
			method = new PropfindMethod(uri.toString(), sb.toString());
		} else method = new OptionsMethod(path);

		registerMethod(method);
		int status = httpClient.executeMethod(method);
		logReply(method.getResponseBodyAsStream());
		method.releaseConnection();

		if (status != HttpStatus.SC_MULTI_STATUS && status != HttpStatus.SC_OK && status != HttpStatus.SC_MOVED_PERMANENTLY) {
			if (status == HttpStatus.SC_UNAUTHORIZED) {
				throw new IllegalArgumentException("Server Error: \"" + status + "\" Authorization Required.");
			} else if (status == HttpStatus.SC_METHOD_NOT_ALLOWED) {
				throw new IllegalArgumentException("Server Error: \"" + status + "\" Method Not Allowed.");
			} else {
				throw new IllegalArgumentException("Server Error: \"" + status + "\" Could not connect.");
			}
		}
	}

	@Override
	public boolean canWrite(String path) {
		int status = -1;
		boolean canWrite = true;
		if (path == null) path = currentDirectory;
		try {
			URI uri = new URI(scheme, null, host, port, path, null, "");
			HttpClient httpClient = getHttpClient();
			OptionsMethod method = new OptionsMethod(uri.toString());

			registerMethod(method);
			status = httpClient.executeMethod(method);
			canWrite = method.isAllowed("DELETE");
			logReply(method.getResponseBodyAsStream());
			method.releaseConnection();
			return canWrite;
		} catch (Exception e) {
			throw new IllegalArgumentException("Server Error: \"" + status + "\" Could not connect.");
		}
	}

	@Override
	public void connect(String path) throws Exception {
		checkConnection(path, true);
	}

	@Override
	public void setFilename(String currentFilename) {
		this.currentFilename = currentFilename;
	}

	@Override
	public void quit() throws Exception {
		//don't need this for http
	}

	@Override
	public boolean testConnection() {
		try {
			connect(null);
			quit();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void put(byte[] b, String name) throws Exception {
		put(b, name, false);
	}

	@Override
	public void put(byte[] b, String name, boolean overwrite) throws Exception {
		ByteArrayInputStream is = new ByteArrayInputStream(b);
		put(is, b.length, name, overwrite);
		is.close();
	}

	@Override
	public void put(String localPath, String name) throws Exception {
		put(localPath, name, false);
	}

	@Override
	public void put(String localPath, String name, boolean overwrite) throws Exception {
		File f = new File(localPath);
		if (!f.exists() && !f.canWrite()) throw new NullPointerException();

		FileInputStream in = new FileInputStream(f);
		try {
			put(in, (int) f.length(), name, overwrite);
		} finally {
			in.close();
		}
	}

	/**
	 * name always resolves relative to currentDirectory. Without overwrite, an existing resource
	 * is refused before any upload. Any 2xx status or 100 Continue counts as success.
	 */
	private void put(InputStream in, int byteLength, String name, boolean overwrite) throws Exception {
		//create the file
		String path = currentDirectory + name;
		if (overwrite || !exists(path)) {
			URI uri = new URI(scheme, null, host, port, path, null, "");
			HttpClient httpClient = getHttpClient();

			WebDAVPutMethod method = new WebDAVPutMethod(uri.toString(), overwrite);
			method.setRequestEntity(new InputStreamRequestEntity(in));

			registerMethod(method);
			int status = httpClient.executeMethod(method);
			logReply(method.getResponseBodyAsStream());
			method.releaseConnection();

			if ((status >= 200 && status < 300) || status == HttpStatus.SC_CONTINUE) return;	//OK
			throw new IllegalArgumentException("Server Error: " + status + " Could not put file: \"" + path + "\"");
		} else {
			throw new IllegalArgumentException("File \"" + path + "\" already exists.");
		}
	}

	/**
	 * currentMethod holds the request most recently passed to registerMethod, so abort cancels
	 * only that latest request.
	 */
	HttpMethod currentMethod;

	@Override
	public void abort() {
		try {
			// Errors from aborting are swallowed, so abort never throws.
			if (currentMethod != null) currentMethod.abort();
		} catch (Exception e) {
			//catch for any error
		}
	}

	private boolean isDirectory(String root, String name) {
		if (root == null) root = currentDirectory;
		if (!root.endsWith("/")) root += "/";
		return isDirectory(root + name);
	}

	/**
	 * Tries the cheapest test first: a trailing slash, then a PROPFIND on path + "/". Only then
	 * does it list the parent, matching either name form against entries flagged as directories.
	 */
	private boolean isDirectory(String path) {
		if (path.endsWith("/")) return true;
		if (exists(path + "/")) return true;
		String oldDir = currentDirectory; //do an expensive dir listing
		try {	//make sure the directory exists
			// Splits "/dav/pics" into parent "/dav/" and name "pics". currentDirectory is swapped
			// to the parent only for the listing and restored on both paths.
			String p = path.substring(0, path.lastIndexOf("/") + 1);
			String d = path.substring(path.lastIndexOf("/") + 1, path.length());
			String d2 = d + "/";
			currentDirectory = p;
			RemoteFile[] s = dir(null);
			currentDirectory = oldDir;
			for (int i = 0; i < s.length; i++) {
				if (s[i].isDirectory() && (s[i].getName().equals(d) || s[i].getName().equals(d2))) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			currentDirectory = oldDir;
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * REMOTE LOGGING
	 */
	RemoteListener remoteListener = null;

	@Override
	public void addRemoteListener(RemoteListener remoteListener) {
		this.remoteListener = remoteListener;
	}

	@Override
	public void removeRemoteListener(RemoteListener remoteListener) {
		// Removal only clears the field when the same instance is passed; any other listener is
		// ignored.
		if (remoteListener == this.remoteListener) {
			this.remoteListener = null;
		}
	}

	@Override
	public void bytesTransferred(long count, long total) {
		if (remoteListener != null) remoteListener.bytesTransferred(count, total);
	}

	@Override
	public void bytesTransferred(long count) {
		if (remoteListener != null) remoteListener.bytesTransferred(count);
	}

	@Override
	public void logCommand(String cmd) {
		if (remoteListener != null) remoteListener.logCommand(cmd);
	}

	String lastReply = "";

	@Override
	public void logReply(InputStream reply) {
		this.lastReply = "";
		if (reply == null) return;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(reply));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			lastReply = buffer.toString();
			_logReply(lastReply);
		} catch (Exception e) {
			ErrorManager.println(e);
		}
	}

	public void _logReply(String reply) {
		if (remoteListener != null) remoteListener.logReply(reply);
	}

	private String getLastReply() {
		return lastReply;
	}

	private void registerMethod(HttpMethod method) {
		//WebDAV uses BASIC authentication.
		method.setRequestHeader("Content-Type", "text/xml");
		method.setRequestHeader("Authorization", "Basic " + basicAuthentication);
		// The Host header omits the port only for 80, so HTTPS on 443 sends "host:443".
		method.setRequestHeader("Host", port == 80 ? host : host + ":" + port);
		method.setFollowRedirects(true);
		method.setDoAuthentication(true);
		// Recording the method here is what lets abort cancel the request that is now running.
		currentMethod = method;
	}

	/**
	 * This flag is only stored and returned by the two methods below; put relies on its own
	 * overwrite argument.
	 */
	boolean ignoreExistingFiles = false;

	@Override
	public void ignoreExistingFileCheck(boolean ignoreExistingFiles) {
		this.ignoreExistingFiles = ignoreExistingFiles;
	}

	@Override
	public boolean isIgnoringExistingFileCheck() {
		return ignoreExistingFiles;
	}

	private HttpClient getHttpClient() {
		// A client is fetched from the factory on each call, and the current timeout is applied as
		// its socket timeout; 0 means socket reads never time out.
		HttpClient client = HttpClientFactory.getClient();
		client.getParams().setSoTimeout(timeout);
		return client;
	}
}
