package com.t4l.io.remote.webdav;

import com.t4l.io.remote.RemoteFile;

/**
 * An entry of a WebDAV folder; a folder's name keeps its trailing "/".
 */
public class WebDavRemoteFile extends RemoteFile {
	public WebDavRemoteFile(String name, boolean isFile) {
		super(name, !isFile);
	}
}
