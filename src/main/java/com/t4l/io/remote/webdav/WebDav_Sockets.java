/*
 * Speaks WebDAV to a single HTTP server, mostly over raw sockets: each operation opens a new
 * Socket to host and port with the configured connect timeout, writes a request built by
 * WebDavHeader, half-closes the output, reads the whole reply line by line, and takes the status
 * code from the first line starting with "HTTP" to decide between success and an
 * IllegalArgumentException. Only get uses HttpURLConnection instead. The shared state is the
 * connection settings, the Basic credentials and currentDirectory, which relative names resolve
 * against and which chdir, cdup and isDirectory swap temporarily, restoring it when validation
 * fails. Host, login, port and timeout must be set before any request; loadAccount does this in
 * that order and then calls chdir, which already sends a PROPFIND. Every request and reply is
 * passed to an optional RemoteListener, which also receives upload progress.
 */
package com.t4l.io.remote.webdav;

import com.t4l.awt.Encrypt;
import com.t4l.io.remote.Remote;
import com.t4l.io.remote.RemoteAccount;
import com.t4l.io.remote.RemoteFile;
import com.t4l.io.remote.RemoteListener;
import com.t4l.xml.XMLParser;
import com.t4l.xml.XMLTag;

import java.io.BufferedOutputStream;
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
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFrame;

public class WebDav_Sockets implements Remote {

	JFrame frame;
	/**
	 * Default HTTP port; when it is 80, WebDavHeader sends the Host header without a ":port"
	 * suffix.
	 */
	int port 		= 80;
	/**
	 * Milliseconds, used as the Socket connect timeout and as both timeouts in get; 0 means wait
	 * without limit.
	 */
	int timeout;

	String host;
	String user;
	String password;
	/**
	 * Holds the MD5 digest bytes of the password turned into a String with the platform charset,
	 * or the plain password when it is null or MD5 is unavailable.
	 */
	String md5password;
	/**
	 * Base64 of "user:password", placed in every Authorization header and masked out of logged
	 * commands.
	 */
	String basicAuthentication;
	/**
	 * Absolute path of the working collection, kept with a trailing "/" so names can be appended
	 * directly.
	 */
	String currentDirectory	= "/";
	String currentFilename;
	String lf				= "\r\n";  // Do not change this, even for non - Win's, HTTP requires it.

	public WebDav_Sockets(JFrame frame) {
		this.frame = frame;
	}

	/**
	 * Can throw, because loadAccount ends with chdir, which contacts the server.
	 */
	public WebDav_Sockets(JFrame frame, RemoteAccount account) throws Exception {
		this(frame);
		loadAccount(account);
	}

	/**
	 * Order matters: host, credentials, port and timeout must all be in place before chdir, since
	 * chdir validates the directory with a PROPFIND. A null default directory leaves
	 * currentDirectory at "/".
	 */
	public void loadAccount(RemoteAccount account) throws Exception {
		setRemoteHost( account.getHost() );
		setLogin(account.getUser(), account.getPassword() );
		setPort(account.getPort());
		setTimeout( account.getTimeout() );	
		chdir(account.getDefaultDir());
	}

	public void setRemoteHost(String host) {
		this.host = host;
	}

	/**
	 * Recomputes both derived credential fields, so a later login change affects every header
	 * built afterwards.
	 */
	public void setLogin(String user, String password) {
		this.user = user;
		this.password = password;
		//
		// Create the MD5 digest of the password
		//
		md5password = password;
		// With a null password md5password stays null and no digest is computed.
		if (password != null) try {
			MessageDigest md = MessageDigest.getInstance("MD5");	// Throws NoSuchAlgorithmException
			md.reset();
			md.update(password.getBytes() );
			byte[] digest = md.digest();
			md5password = new String(digest);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		//
		// Create the Authentication String
		//
		String e = user + ":" + password;	// user:password
		try {
			basicAuthentication = Encrypt.base64Encode( e.getBytes() );
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Relative names are appended with no normalization, so with currentDirectory "/a/" the
	 * argument "b" gives "/a/b" and then "/a/b/", and ".." is sent to the server as is.
	 */
	public void chdir(String d) throws Exception {
		if(d == null) {
			return;
		}
		String oldDir = currentDirectory;
		if( ! d.startsWith("/") ) {
			currentDirectory += d;
		}
		else {
			currentDirectory = d;
		}
		if( ! currentDirectory.endsWith("/") ) {
			currentDirectory += "/";
		}
		// The exception is held until currentDirectory is restored, so a failed PROPFIND never
		// leaves the object pointing at a directory that could not be listed.
		Exception ex	= null;
		try {
			dir(null);
		} catch (Exception e) {
			currentDirectory = oldDir;
			ex				= e;
		}
		if(ex != null) {
			throw ex;
		}
	}

	/**
	 * Drops the last path segment: "/a/b/" becomes "/a/b", then "/a", then "/a/"; "/a/" becomes
	 * "/a", then "", then "/".
	 */
	public void cdup() {
		if( currentDirectory.equals("/") ) {
			return;
		}
		String oldDir = currentDirectory;
		currentDirectory 	= currentDirectory.substring(0, currentDirectory.length() - 1);
		currentDirectory	= currentDirectory.substring(0, currentDirectory.lastIndexOf("/"));
		if( ! currentDirectory.endsWith("/") ) {
			currentDirectory = currentDirectory + "/";
		}
		// Unlike chdir, a failed check is only printed, not thrown.
		try {								// Check the DIR.
			dir(null);						//   On Failure:
		} catch (Exception e) {
			currentDirectory = oldDir;		//     Revert to the previous directory
			e.printStackTrace();
		}

	}

	/**
	 * Strips the trailing slash, so at the root this returns an empty string.
	 */
	public String pwd() throws Exception {
		return currentDirectory.substring(0, currentDirectory.length() - 1);
	}

	/**
	 * A directory gets a trailing "/" before the DELETE; isDirectory may send up to two PROPFINDs
	 * to find this out.
	 */
	public void rmdir(String dir) throws Exception {
		if (!dir.startsWith("/")) dir = currentDirectory + dir;
		try {
			if( ! dir.endsWith("/") && isDirectory(dir) ) {
				dir += "/";
			}
			delete(dir);
		} catch (Exception e) {		
			throw e;
		}
	}

	public void rmdir(String dir, boolean recurse) throws Exception {
		rmdir(dir);
	}

	/**
	 * Sends a MOVE whose Destination is a full URI, with Overwrite "F", so the server may refuse
	 * to replace an existing target; only status 201 counts as success.
	 */
	public void rename(String f, String t) throws Exception {
		try {
			String path;
			if( f.startsWith("/") ) {
				path = f;
			}
			else {
				path = currentDirectory + f;
			}
			//
			String dest;
			if( t.startsWith("/") ) {
				dest = t;
			}
			else {
				dest = currentDirectory + t;
			}
			//
			if( ! path.endsWith("/") && isDirectory(path) ) {
				path 			+= "/";
				if( ! dest.endsWith("/") ) {
					dest 		+= "/";
				}
			}
			dest = new java.net.URI("http", null, host, port, dest, null, null).toASCIIString();
			//
			Socket sock = new Socket();
			sock.connect(new InetSocketAddress(host, port), timeout);
			OutputStream os = sock.getOutputStream();
			StringBuffer sb = new StringBuffer();

			WebDavHeader header = new WebDavHeader("MOVE", path);
			// MOVE carries no body, so the default text/xml Content-Type is removed.
			header.remove("Content-Type");
			header.put("Destination", dest );
			header.put("Overwrite", "F");
			sb.append(header.toString());
			String out = sb.toString();
			logCommand(out);
			os.write( out.getBytes() );
			os.write( 0 );
			os.flush();
			// Half-closing the socket tells the server the request is complete while the reply can
			// still be read.
			sock.shutdownOutput();
			// Get the reply from the server
			InputStream is = sock.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String inputLine;
			String headerResult	= null;
			sb.delete(0, sb.length() );

			// Reads until the server closes the connection; only the first status line is parsed,
			// and later lines are just logged.
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine + lf );
				if(headerResult==null && inputLine.startsWith("HTTP")) {
					headerResult	= headerResult(inputLine);
				}
			}
			br.close();
			sock.close();
			logReply(sb.toString() );
			if( ! headerResult.equals("201") ) {
				System.err.println(sb.toString() );
				throw new IllegalArgumentException(
					"Server Error: "
					+ headerResult
					+ " Could not rename: \"" + path + "\""
					);
			}   
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Relative names resolve against currentDirectory; only status 204 or 200 counts as success.
	 */
	public void delete(String file) throws Exception {
		String path = currentDirectory;
		if( file.startsWith("/") ) {
			path = file;
		}
		else {
			path += file;
		}

		Socket sock = new Socket();					// Connect to the requested HOST/PORT
		sock.connect(new InetSocketAddress(host, port), timeout);
		// Just open an OutputStream
		StringBuffer sb			= new StringBuffer();
		OutputStream os 		= sock.getOutputStream();

                WebDavHeader header = new WebDavHeader("DELETE", path);
                sb.append(header.toString());
		String out = sb.toString();
		logCommand(out);
		os.write( out.getBytes() );
		// Shut down our OutputStream (to close the socket)
		sock.shutdownOutput();
		// Get the reply from the server
		InputStream is = sock.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String inputLine;
		String headerResult		= null;
		sb.delete(0, sb.length() );
		while ((inputLine = br.readLine()) != null) {
			sb.append(inputLine + "\n");
			if(headerResult==null && inputLine.startsWith("HTTP")) {
				headerResult	= headerResult(inputLine);
			}
		}
		br.close();
		sock.close();
		logReply(sb.toString() );
		if( ! headerResult.equals("204") && ! headerResult.equals("200") ) {
			throw new IllegalArgumentException(
				"Server Error: "
				+ headerResult
				+ " Could not delete: \"" + path + "\""
				);
		}   
	}

	//
	// GET	- Throws 'NoRouteToHostException'
	//
	public void get(OutputStream out, String file) throws Exception {
		String path = file;
		if( ! path.startsWith("/") ) {
			path = currentDirectory + file;
		}
		URL url = new java.net.URI("http", null, host, port, path, null, null).toURL();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestProperty("Authorization", "Basic " + basicAuthentication);
		// Now, get the actual file
		// Will need to check for "HTTP/1.1 404 Not Found" -Error
		DataInputStream in = new DataInputStream( conn.getInputStream() );
		int l;
		byte[] buffer = new byte[1024];
		while( (l = in.read(buffer)) > 0 ) {
			out.write(buffer, 0, l);
		}
		in.close();
	}

	/**
	 * Buffers the whole remote file in memory.
	 */
	public byte[] get(String file) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		get(bos, file);
		bos.close();
		return bos.toByteArray();
	}

	/**
	 * FileOutputStream creates or truncates the local file before the download starts.
	 */
	public void get(String local, String file) throws Exception {
		FileOutputStream fos = new FileOutputStream(local);
		get(fos, file);
		fos.close();
    }

	//
	// MKDIR	- Throws 'NoRouteToHostException'
	//
	public void mkdir(String dir, String name) throws Exception {
		String path = dir;
		if(path == null) {
			path = currentDirectory;
		}		
		if( ! path.endsWith("/") ) {
			path += "/";
		}
		path += name;
		if( ! path.endsWith("/") ) {
			path += "/";
		}
		if( exists(path) ) {
			throw new IllegalArgumentException("Directory \"" + name + "\" already exists.");
		}
		//
		Socket sock = new Socket();
		sock.connect(new InetSocketAddress(host, port), timeout);
		OutputStream os 		= sock.getOutputStream();

		WebDavHeader header = new WebDavHeader("MKCOL", path );
		// MKCOL is sent without a body, so no Content-Type is declared.
		header.remove("Content-Type");
		String out = header.toString();
		logCommand(out);
		os.write( out.getBytes() );
		os.flush();
		sock.shutdownOutput();
		// Get the reply from the server
		InputStream is = sock.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String inputLine;
		String headerResult		= null;
		StringBuffer sb			= new StringBuffer();
		while ((inputLine = br.readLine()) != null) {
			sb.append(inputLine + "\n");
			if(headerResult==null && inputLine.startsWith("HTTP")) {
				headerResult	= headerResult(inputLine);
			}
		}
		br.close();
		sock.close();
		logReply(sb.toString() );
		if( ! headerResult.equals("201") ) {		
			throw new IllegalArgumentException(
				"Server Error: "
				+ headerResult
				+ " Could not create directory: \"" + path + "\""
				);
		}
	}

	//
	// DIR	- Throws 'NoRouteToHostException'
	//
	public RemoteFile[] dir(String path) throws Exception {
		if (path != null) {
			chdir(path);	// On failure chdir resets 'currentDirectory'
							// back to the original directory
		}
		path = currentDirectory;
		String headerResult		= null;

		Socket sock = new Socket();					// Connect to the requested HOST/PORT
		sock.connect(new InetSocketAddress(host, port), timeout);
		InputStream is			= sock.getInputStream();
		InputStreamReader isr	= new InputStreamReader(is);
		BufferedReader prop		= new BufferedReader(isr);
		OutputStream os			= new BufferedOutputStream(sock.getOutputStream() );
		StringBuffer sb			= new StringBuffer();
		// The XML body is built before the header because its byte length must go into
		// Content-length.
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
		sb.append("<propfind xmlns=\"DAV:\"><prop>"
			+ "<getlastmodified/><getcontentlength/><resourcetype/>"
			+ "<getcontenttype/><lockdiscovery/>"
			+ "<resourcetype/>"
			+ "</prop></propfind>\r\n"
			);
		sb.append("\r\n");
		String command			= sb.toString();
		sb.delete(0, sb.length() );
		// Create the Header
		WebDavHeader header	= new WebDavHeader("PROPFIND", path);
		// Depth 1 asks for the collection itself plus its immediate members, not the whole
		// subtree.
		header.put("Depth", "1");
		header.put("Content-length", "" + command.getBytes().length );
		sb.append( header.toString() );
		sb.append(command);
		String out = sb.toString();

		logCommand(out);
		os.write( out.getBytes() );
		os.write( 0 );
		os.flush();
		sock.shutdownOutput();									// Tells server we are done with Command
		// Handle the reply from the server
		String inputLine;
		String hostpath	= host;
		if( ! hostpath.startsWith("http") ) {
			hostpath	= "http://" + hostpath;
		}
		hostpath += currentDirectory;

		boolean xml = false;
		sb.delete(0, sb.length() );
		StringBuffer xmlBuffer	= new StringBuffer();
		// Reading stops at the first status other than 207. XML is collected from a line starting
		// with "<?xml" until a line starting with "<html", and lines are joined without separators
		// before parsing.
		while ((inputLine = prop.readLine()) != null) {
			sb.append(inputLine + lf );
			if( headerResult==null && inputLine.startsWith("HTTP") ) {
				headerResult		= headerResult(inputLine);
				if( ! headerResult.equals("207") ) {				
					break;
				}
			}
			if( ! xml && inputLine.startsWith("<?xml") ) {
				xml				= true;
			}
			if(xml) {
				if( inputLine.trim().startsWith("<html") ) {	// Passed XML
					xml			= false;
				} else {
					xmlBuffer.append(inputLine);
				}
			}
		}
		logReply(sb.toString() );
		prop.close();

		// A 207 reply without XML yields an empty array rather than an error.
		if( headerResult.equals("207") ) {
			if(xmlBuffer.length() > 0) {
				XMLParser p	= new XMLParser( xmlBuffer.toString() );
				Vector dir	= new Vector();
				parseFileReturn(p.getTags(), dir);
				RemoteFile[] ret = (RemoteFile[]) dir.toArray( new RemoteFile[ dir.size() ] );
				Arrays.sort(ret, new RemoteFile.RemoteFileComparator(false));
				return ret;
			}
			return new RemoteFile[0];

		}
		else {
			throw new IllegalArgumentException(
				"Server Error: "
				+ "\"" + headerResult + "\" Could not return directory listing: "
				+  path
				);
		}
	}		

	/**
	 * Walks the tag tree depth-first and turns every tag whose lower-cased name contains "href"
	 * (which also matches prefixed names such as "D:href") and has a value into an entry. The
	 * collection's own href cleans to an empty name and is skipped; a trailing "/" marks a
	 * directory, and its negation is passed to WebDavRemoteFile. Matched tags are still descended
	 * into.
	 */
	private void parseFileReturn(XMLTag tag, Vector vector) {
		for(int i=0; i<tag.getChildCount(); i++) {
			Object b	= tag.getChild(i); 
			if(b instanceof XMLTag) {
				XMLTag g		= (XMLTag) b;
				if(g.getName().toLowerCase().indexOf("href" ) != -1 && g.getValue() != null) {
					String clean 	= cleanDirectoryPath(g.getValue() );
					if(clean.length() > 0) {
						boolean isDirectory		= clean.endsWith("/");
						vector.add(new WebDavRemoteFile(clean, ! isDirectory) );
					}
				}
				parseFileReturn(g, vector);
			}
		} 
	}

	private String cleanDirectoryPath( String p ) {
		if(p.indexOf("://" ) != -1) {
			p = p.substring( p.indexOf("://") + 3, p.length() );
			if(p.indexOf("/" ) != -1) {
				p = p.substring(p.indexOf("/"), p.length() );
			}
		}
		try {
			p = new java.net.URI(p).getPath();
		} catch (Exception e) {
		}
		if(p.startsWith(currentDirectory) ) {
			p = p.substring(currentDirectory.length() );
		}
		return p;
	}

	/**
	 * A null path means currentDirectory. The name gets a trailing "/" when isDirectory says it is
	 * a collection, which can cost extra requests before the final check.
	 */
	public boolean exists(String path, String file) {
		if(path == null) {
			path = currentDirectory;
		}
		if( ! path.endsWith("/") ) {
			path += "/";
		}
		path 	+= file;
		if( ! file.endsWith("/") && isDirectory(path) ) {
			path += "/";
		}
		return exists(path);
	}

	/**
	 * Answers from the first status line of a Depth 1 PROPFIND: 207 or 200 means present. Any
	 * failure, including a refused connection or timeout, is printed and reported as false.
	 */
	public boolean exists(String path) {
		boolean exists 	= false;
		try {
			Socket sock = new Socket();        // Connect to the requested HOST/PORT
			sock.connect(new InetSocketAddress(host, port), timeout);
			InputStream is			= sock.getInputStream();
			InputStreamReader isr	= new InputStreamReader(is);
			BufferedReader prop		= new BufferedReader(isr);
			OutputStream os			= new BufferedOutputStream(sock.getOutputStream() );
			StringBuffer sb			= new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
			sb.append("<propfind xmlns=\"DAV:\">"
				+ "<prop><getlastmodified/>"
				+ "<getcontentlength/><resourcetype/><getcontenttype/><lockdiscovery/>"
				+ "<resourcetype/></prop></propfind>\r\n"
				);

			sb.append("\r\n");
			String command			= sb.toString();
			sb.delete(0, sb.length() );
			// Create the Header
			WebDavHeader header 	= new WebDavHeader("PROPFIND", path);
			header.put("Depth", "1");
			header.put("Content-length", "" + command.getBytes().length );
			sb.append( header.toString() );
			sb.append(command);
			String out = sb.toString();
			logCommand(out);
			os.write( out.getBytes() );
			os.write( 0 );
			// Flush the request, and Shutdown the OutputStream
			os.flush();
			sock.shutdownOutput();
			// Based on the reply, just return YES or NO
			String inputLine;
			String headerResult		= null;
			sb.delete(0, sb.length() );
			while ((inputLine = prop.readLine()) != null) {
				sb.append(inputLine + lf);
				if(headerResult==null && inputLine.startsWith("HTTP")) {
					headerResult			= headerResult(inputLine);
					exists = (headerResult.equals("207") || headerResult.equals("200") );
				}
			}
			prop.close();
			logReply(sb.toString() );
			return exists;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exists;
	}

	// Determine if we can connect to a HOST
	public boolean isConnected() {
		try {
			checkConnection(null, true);	// Connect with authentication
			return true;
		} catch (Exception e) {}
		return false;
	}

	// Check a connection (throw EXCEPTION if not connected)
	private void checkConnection(String path, boolean authenticate) throws Exception {
		String headerResult		= null;

		Socket sock = new Socket();				// Connect to the requested HOST/PORT
		sock.connect(new InetSocketAddress(host, port), timeout);
		// Just open an OutputStream
		OutputStream os			= sock.getOutputStream();
		StringBuffer sb			= new StringBuffer();
		if(path == null) {
			path = currentDirectory;
		}		
		WebDavHeader header;
		String command 			= null;
		if(authenticate) {		// Authenticated check uses PROPFIND
			header 	= new WebDavHeader("PROPFIND", path );

			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n");
			// Just get all the properties
			sb.append("<propfind xmlns=\"DAV:\"><allprop/></propfind>\r\n");
			sb.append("\r\n");
			command					= sb.toString();
			sb.delete(0, sb.length() );
			header.put("Depth", "0");
			header.put("Content-length", "" + command.getBytes().length );
		}
		else {
			header 	= new WebDavHeader("OPTIONS", path );
		}
		sb.append( header.toString() );
		if(command != null) {
			sb.append(command);
		}

		String out = sb.toString();
		logCommand(out);
		os.write( out.getBytes() );
		// Flush the request, and Shutdown the OutputStream
		os.flush();
		sock.shutdownOutput();
		// Get the reply from the server
		InputStream is = sock.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String inputLine;
		sb.delete(0, sb.length() );
		while ((inputLine = br.readLine()) != null) {
			sb.append(inputLine + lf );
			if(headerResult == null ) {
 				if(inputLine.startsWith("HTTP")) {
					headerResult	= headerResult(inputLine);
				}
			}
		}
		br.close();
		logReply(sb.toString() );

		if(headerResult.equals("207") || headerResult.equals("200") || headerResult.equals("301") ) {		// OK
			return;
		}
		else if( headerResult.equals("401") ) {	
			throw new IllegalArgumentException( 
				"Server Error: "
				+ "\"" + headerResult + "\" Authorization Required."
			);
		}
		else if( headerResult.equals("405") ) {	
			throw new IllegalArgumentException( 
				"Server Error: "
				+ "\"" + headerResult + "\" Method Not Allowed."
			);
		}
		else {
			throw new IllegalArgumentException( 
				"Server Error: "
				+ "\"" + headerResult + "\" Could not connect."
			);
		}
	}

	/**
	 * Sends OPTIONS and starts from true. Only when the status is 200 or 207 does a line starting
	 * with "Allow" decide the answer, for example "Allow: OPTIONS, GET, PUT, DELETE" gives true
	 * because DELETE is listed. Any exception is turned into an IllegalArgumentException carrying
	 * the status read so far.
	 */
	public boolean canWrite(String path) {
		if (path == null) path = currentDirectory;
		String headerResult		= null;
		try {
			Socket sock = new Socket();				// Connect to the requested HOST/PORT
			sock.connect(new InetSocketAddress(host, port), timeout);
			 		// Just open an OutputStream
			OutputStream os			= sock.getOutputStream();
			StringBuffer sb			= new StringBuffer();
			// Create the OPTIONS Header
			WebDavHeader header 	= new WebDavHeader("OPTIONS", path);
			sb.append( header.toString() );
			String out = sb.toString();
			logCommand(out);
			os.write( out.getBytes() );
			//
			// Flush the request, and Shutdown the OutputStream
			os.flush();
			sock.shutdownOutput();
			// Based on the reply, just return YES or NO
			InputStream is = sock.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String inputLine;
			sb.delete(0, sb.length() );
			boolean checkedReadable = false;
			boolean canWrite 		= true;
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine + lf );
				//
				if(headerResult==null && inputLine.startsWith("HTTP")) {
					headerResult	= headerResult(inputLine);
					checkedReadable = (headerResult.equals("207") || headerResult.equals("200") );
				}
				//
				if( checkedReadable ) {
					if( inputLine.startsWith("Allow") ) {
						canWrite = (inputLine.indexOf("DELETE") != -1);
						continue;
					}
				}
			}
			logReply(sb.toString() );
			br.close();
			return canWrite;
		} catch (Exception e) { }
		throw new IllegalArgumentException( 
			"Server Error: "
			+ "\"" + headerResult + "\" Could not connect."
			);
	}

	//
	// Connect using the current Login information
	//
	public void connect(String path) throws Exception {
		checkConnection(path, true);
	}

	public void setFilename(String currentFilename) {
		this.currentFilename = currentFilename;
	}

	/**
	 * Each operation opens and closes its own socket, so there is no session to end.
	 */
	public void quit() throws Exception { }

	public boolean testConnection() {
		try {
			connect(null);
			quit();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public void put(byte[] b, String name) throws Exception {
		put(b, name, false);
	}

	/**
	 * The two-argument form passes false, so an existing remote file makes the upload fail.
	 */
	public void put(byte[] b, String name, boolean overwrite) throws Exception {
		ByteArrayInputStream is = new ByteArrayInputStream(b);
		put(is, b.length, name, overwrite);
		is.close();
	}

	public void put(String localPath, String name) throws Exception {
		put(localPath, name, false);
	}

	/**
	 * The length is cast to int for Content-Length, and the stream is closed in finally even when
	 * the upload throws.
	 */
	public void put(String localPath, String name, boolean overwrite) throws Exception {
		File f = new File(localPath);
		if( ! f.exists() && ! f.canWrite() ) throw new NullPointerException();
		FileInputStream in = new FileInputStream(f);
		try {
			put(in, (int)f.length(), name, overwrite);
		} finally {
			in.close();
		}
	}

	/**
	 * The name is always appended to currentDirectory, even when it starts with "/". Unless
	 * overwrite is set, an existing target is refused before connecting. The body is streamed in
	 * 1024-byte chunks after the header, and the listener gets 0 first and then the running total
	 * after each chunk.
	 */
	private void put(InputStream in, int byteLength, String name, boolean overwrite) throws Exception {
		String path = currentDirectory + name;
		if( ! overwrite && exists(path) ) {
			throw new IllegalArgumentException("File \"" + path + "\" already exists.");
		}
		Socket sock = new Socket();				// Connect to the requested HOST/PORT
		sock.connect(new InetSocketAddress(host, port), timeout);
		// Just open an OutputStream
		OutputStream os		= sock.getOutputStream();
		StringBuffer sb		= new StringBuffer();
		WebDavHeader header = new WebDavHeader("PUT", path);
		header.put("Content-Length", "" + byteLength );
		if(overwrite) {
			// Only an overwriting upload sends the Overwrite header.
			header.put("Overwrite", "T");
		}
		String out = header.toString();
		logCommand(out);
		os.write( out.getBytes() );

		byte[] buffer		= new byte[1024];
		int c;
		int realLength		= 0;
		bytesTransferred(0);
		while((c = in.read(buffer)) > -1) {
			os.write(buffer, 0, c);
			realLength += c;
			bytesTransferred(realLength);
		}
		// Need to flush the request, and shutdown the OutputStream
		os.flush();
		sock.shutdownOutput();
		// Get the reply from the server
		InputStream is = sock.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String inputLine;
		String headerResult	= null;
		sb.delete(0, sb.length() );
		while ((inputLine = br.readLine()) != null) {
			sb.append(inputLine + "\n");
			if(headerResult==null && inputLine.startsWith("HTTP")) {
				headerResult	= headerResult(inputLine);
			}
		}
		logReply(sb.toString() );
		br.close();
		sock.close();
		// Any 2xx status or 100 Continue counts as success
		int r = -1;
		try { 
			r 	= Integer.parseInt(headerResult);
		} catch (Exception e) {}
		if( (r >= 200 && r < 300) || r == 100) {
			return;
		}		
		throw new IllegalArgumentException( 
			"Server Error: " 
			+ headerResult 
			+ " Could not put file: \"" + path + "\""
			);
	}

	public void abort() {
	}

	//
	// This function only gets the 3 digits from:
	// 'HTTP/1.1 100 Continue'
	//
	private String headerResult(String header) {
		header = header.substring( header.indexOf(" ") ).trim();
		return header.substring(0, header.indexOf(" ") );
	}

	//
	// Directory Checking for WebDav
	//
	private boolean isDirectory(String root, String name) {
		if(root == null) {
			root = currentDirectory;
		}
		if( ! root.endsWith("/") ) {
			root 	+= "/";
		}
		return isDirectory(root + name);
	}

	/**
	 * Tries three steps from cheapest to dearest: a trailing "/" answers true with no request,
	 * then a PROPFIND on path + "/", and then a listing of the parent.
	 */
	private boolean isDirectory(String path) {
		if( path.endsWith("/") ) {
			return true;
		}
		//
		// Try just adding the '/' to the end of the 'path'
		if( exists(path + "/") ) {
			return true;
		}
		//
		// Determine if the 'NAME' is actually a DIRECTORY
		String oldDir	= currentDirectory;
		try {
			// Get 3 parts we need: The path and the file & directory forms of we think the file is
			// Change the current directory to 'p', do a 'dir(null)' to get a list of files
			// for that current directory, that we should use to iterate through, and check if
			// 'n' or 'n2' is a directory.
			String p;		// Path, without the name, but could be ANY path
			String n;		// Name, of a directory or a file
			String n2;
			p				= path.substring(0, path.lastIndexOf("/") +1);		// DIR-Path
			n				= path.substring(path.lastIndexOf("/") +1, path.length());
			n2				= n + "/";
			//
			RemoteFile[] s;
			currentDirectory= p;
			s							= dir(null);
			currentDirectory			= oldDir;
			for(int i=0; i<s.length; i++) {
				if( s[i].isDirectory() && ( (s[i].getName().equals(n)) || (s[i].getName().equals(n2)) ) ) {
					return true;
				}
			}
		} catch (Exception e) {
			currentDirectory = oldDir;
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only one listener is held; adding another replaces it.
	 */
	RemoteListener remoteListener = null;

	@Override
	public void addRemoteListener(RemoteListener remoteListener) {
		this.remoteListener = remoteListener;
	}

	@Override
	public void removeRemoteListener(RemoteListener remoteListener) {
		// Clears the listener only when the same instance is passed, so removing a stale listener
		// leaves the current one attached.
		if (remoteListener == this.remoteListener) {
			this.remoteListener = null;
		}

	}

	@Override
	public void bytesTransferred(long count, long total) {
		if (remoteListener != null) {
			remoteListener.bytesTransferred(count, total);
		}
	}

	@Override
	public void bytesTransferred(long count) {
		if (remoteListener != null) {
			remoteListener.bytesTransferred(count);
		}
	}

	/**
	 * Replies are passed on unmasked; only commands have the credentials replaced.
	 */
	@Override
	public void logCommand(String cmd) {
		if (remoteListener != null) {
			// Keep the encoded credentials out of the command log
			if (cmd != null && basicAuthentication != null && basicAuthentication.length() > 0) {
				// Every occurrence of the encoded credentials is replaced.
				cmd = cmd.replace(basicAuthentication, "********");
			}
			remoteListener.logCommand(cmd);
		}
	}

	@Override
	public void logReply(String reply) {
		if (remoteListener != null) {
			remoteListener.logReply(reply);
		}

	}

	/**
	 * As an inner class it reads the outer basicAuthentication, host and port when each header is
	 * built, so setter changes apply to the next request. Every request starts with Content-Type
	 * text/xml, which bodyless methods remove.
	 */
	class WebDavHeader extends HTTPHeader {

		WebDavHeader(String method, String path) {
			super(method, path);

			put("User-Agent", 	"DocMixer (Example Corp.)");
			put("Content-Type", "text/xml");	// default Content type
			put("Authorization", "Basic " + basicAuthentication);
			put("Host", port == 80 ? host : host + ":" + port);
		}

	}

	/**
	 * Stored by ignoreExistingFileCheck and reported by isIgnoringExistingFileCheck.
	 */
	boolean ignoreExistingFiles = false;
	public void ignoreExistingFileCheck(boolean ignoreExistingFiles) {
		this.ignoreExistingFiles = ignoreExistingFiles;
	}

	@Override
	public boolean isIgnoringExistingFileCheck() {
		return ignoreExistingFiles;
	}
}
