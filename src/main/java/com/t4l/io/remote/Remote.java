/*
 * Declares what a publishing client needs from a remote folder tree: settings, connection,
 * navigation, listing, transfers and file changes, with progress and protocol text for registered
 * listeners. The interface keeps no state; implementations hold the host, login, port, timeout,
 * current folder and listeners these calls share. Both logReply forms default to doing nothing, so
 * an implementation need only override the one it uses.
 */
package com.t4l.io.remote;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A folder tree on a server that a site is published to: connect, browse, upload, download,
 * remove and rename, with a listener for progress and the protocol log.
 */
public interface Remote {
    public void loadAccount(RemoteAccount account) throws Exception;

    public void setRemoteHost(String host);

    public void setLogin(String user, String password);

    public void setPort(int port);

    /** In milliseconds. */
    public void setTimeout(int timeout);

    public void chdir(String dir) throws Exception;

    public void cdup();

    public String pwd() throws Exception;

    public RemoteFile[] dir(String path) throws Exception;

    public boolean exists(String path);

    public boolean exists(String dir, String name);

    public boolean canWrite(String path);

    public boolean isConnected();

    public void connect(String path) throws Exception;

    public boolean testConnection();

    public void quit() throws Exception;

    public void setFilename(String name);

    public void mkdir(String dir, String name) throws Exception;

    public void delete(String path) throws Exception;

    public void rmdir(String dir) throws Exception;

    /**
     * The recurse flag says whether everything below the folder is removed too; the one-argument
     * form leaves that choice to the implementation.
     */
    public void rmdir(String dir, boolean recurse) throws Exception;

    public void rename(String from, String to) throws Exception;

    /**
     * The three get forms differ only in where the downloaded bytes end up: a given stream, a
     * returned array, or a local path.
     */
    public void get(OutputStream out, String remote) throws Exception;

    public byte[] get(String remote) throws Exception;

    public void get(String local, String remote) throws Exception;

    public void put(byte[] b, String name) throws Exception;

    /**
     * The overwrite flag decides whether an existing remote file may be replaced; the shorter
     * forms leave that choice to the implementation.
     */
    public void put(byte[] b, String name, boolean overwrite) throws Exception;

    public void put(String localPath, String name) throws Exception;

    public void put(String localPath, String name, boolean overwrite) throws Exception;

    public void abort();

    public void addRemoteListener(RemoteListener l);

    public void removeRemoteListener(RemoteListener l);

    /**
     * These mirror RemoteListener's pair, one for when the total size is known and one for when it
     * is not.
     */
    public void bytesTransferred(long count, long total);

    public void bytesTransferred(long count);

    public void logCommand(String command);

    default void logReply(InputStream reply) {
    }

    default void logReply(String reply) {
    }

    /** Whether an upload may skip checking each file on the server first. */
    public void ignoreExistingFileCheck(boolean ignore);

    public boolean isIgnoringExistingFileCheck();
}
