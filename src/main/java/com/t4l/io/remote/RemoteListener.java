package com.t4l.io.remote;

/**
 * Hears the progress of transfers and the protocol log of a Remote.
 */
public interface RemoteListener {
    public void bytesTransferred(long count, long total);

    public void bytesTransferred(long count);

    public void logCommand(String command);

    public void logReply(String reply);
}
