package com.t4l.io.remote;

/**
 * A stored site account: where the server is and how to log in.
 */
public interface RemoteAccount extends Comparable {
    public String getName();

    public void setName(String name);

    public String getHost();

    public void setHost(String host);

    public String getUser();

    public void setUser(String user);

    public String getPassword();

    public void setPassword(String password);

    public boolean getRememberPass();

    public void setRememberPass(boolean b);

    public int getPort();

    public void setPort(int port);

    /** In milliseconds. */
    public int getTimeout();

    public void setTimeout(int millis);

    public String getDefaultDir();

    public void setDefaultDir(String dir);

    public void delete();

    public Object clone();
}
