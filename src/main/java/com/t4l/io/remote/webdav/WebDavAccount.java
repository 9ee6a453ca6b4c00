package com.t4l.io.remote.webdav;

import com.t4l.error.ErrorManager;
import com.t4l.io.remote.Remote;
import com.t4l.io.remote.RemoteAccount;
import com.t4l.prefs.PreferenceManager;
import com.t4l.util.Strings;

import java.util.Random;

/**
 * Account settings live in PreferenceManager under keys "webdavaccount.<ID>.<field>"; an instance
 * holds only the ID and an in-memory copy of the password.
 */
public class WebDavAccount implements RemoteAccount {
	
	/**
	 * Last password set or read; it keeps the password for this object when rememberpass is false
	 * and nothing is stored.
	 */
	String pass;
	
	/**
	 * An account exists only if its ".id" key is present; otherwise the error is reported and null
	 * is returned.
	 */
	public static WebDavAccount getAccount(final long id) {
		// Verify existance
		if (PreferenceManager.shared.getLong("webdavaccount." + id + ".id", -1) == -1) {
			ErrorManager.println(new IllegalArgumentException("Can't find WebDAV account id: " + id));
			return null;
		}
		
		// All clear
		return new WebDavAccount(id);
	}
	
	/**
	 * -1 marks an ID not yet chosen; the random constructor keeps drawing while it holds.
	 */
	long ID = -1;
	
	/**
	 * Creates a new account with the given name under a random ID that is not
	 * used by any other account.  This does not lock the preferences! 
	 */
	public WebDavAccount(String name) {
		// Draws random IDs until one has no preferences under its prefix. The check and the writes
		// below are not atomic, so two accounts created at once can collide.
		Random r = new Random(System.currentTimeMillis());
		while (ID == -1) {
			long t = r.nextLong();
			if (PreferenceManager.shared.getFamily("webdavaccount." + t).isEmpty()) {
				ID = t;
				break;
			}
		}
		
		// Now push the ID as a field to make sure we don't conflict again
		PreferenceManager.shared.setLong("webdavaccount." + ID + ".id", ID);
		
		// Now push the friendly name
		PreferenceManager.shared.setString("webdavaccount." + ID + ".name", name);
	}
	
	// Use the static getAccount() method 
	private WebDavAccount(long id) {
		ID = id;
	}
	
	public String toString() {
		return "webdavaccount: " +
			"name=" + getName() +
			" host=" + getHost() +
			" user=" + getUser() +
			" password=" + (getPassword() == null ? null : "********") + 
			" port=" + getPort() +
			" timeout=" + getTimeout();

	}
	
	// Setters/getters
	
	public String getName() {
		return PreferenceManager.shared.getString("webdavaccount." + ID + ".name", "");
	}
	
	public void setName(String newName) {
		// newName must not be null. An unchanged name is not written again.
		if (!newName.equals(getName())) {
			PreferenceManager.shared.setString("webdavaccount." + ID + ".name", newName);
		}
	}
	
	public String getHost() {
		return PreferenceManager.shared.getString("webdavaccount." + ID + ".host", null);
	}
	
	public void setHost(String host) {
		PreferenceManager.shared.setString("webdavaccount." + ID + ".host", host);
	}
	
	public String getUser() {
		return PreferenceManager.shared.getString("webdavaccount." + ID + ".user", null);
	}
	
	public void setUser(String user) {
		PreferenceManager.shared.setString("webdavaccount." + ID + ".user", user);
	}
	
	// The getPassword() method is a bit trickier
	public String getPassword() {
		// A stored password takes precedence; when none is stored, the value from setPassword on
		// this object is returned.
		String t = PreferenceManager.shared.getEncryptedString("webdavaccount." + ID + ".password", null);
		
		if (t != null)
			pass = t;
		return pass;
	}
	
	// The setPassword() method wont write the pass if it isn't supposed to
	public void setPassword(String pass) {
		this.pass = pass;
		
		// rememberpass is read at call time, so it must be set before the password for the
		// password to be stored.
		if (getRememberPass()) {
			PreferenceManager.shared.setEncryptedString("webdavaccount." + ID + ".password", pass);
		} else {
			// Clears any password stored earlier for this ID.
			PreferenceManager.shared.setEncryptedString("webdavaccount." + ID + ".password", null);
		}
	}
	
	public int getPort() {
		// Defaults: port 80, and timeout 30000 ms (30 s).
		return PreferenceManager.shared.getInt("webdavaccount." + ID + ".port", 80);
	}
	
	public void setPort(int port) {
		PreferenceManager.shared.setInt("webdavaccount." + ID + ".port", port);
	}
	
	public String getDefaultDir() {
		return PreferenceManager.shared.getString("webdavaccount." + ID + ".defaultdir", "/");
	}
	
	public void setDefaultDir(String dir) {
		PreferenceManager.shared.setString("webdavaccount." + ID + ".defaultdir", dir);
	}
	
	public boolean getRememberPass() {
		return PreferenceManager.shared.getBoolean("webdavaccount." + ID + ".rememberpass", false);
	}
	
	public void setRememberPass(boolean b) {
		PreferenceManager.shared.setBoolean("webdavaccount." + ID + ".rememberpass", b);
	}
	
	public void setTimeout(int millis) {
		PreferenceManager.shared.setInt("webdavaccount." + ID + ".timeout", millis);
	}
	
	public int getTimeout() {
		return PreferenceManager.shared.getInt("webdavaccount." + ID + ".timeout", 30000);
	}
	
	/**
	 * Orders accounts by name, treating a null name as "".
	 */
	public int compareTo(Object obj) {
		if (!(obj instanceof WebDavAccount))
			throw new ClassCastException("A webdavaccount object expected.");
		
		// Get the name of us
		String n = getName(); 
		if (n == null) n = "";
		String n2 = ((WebDavAccount) obj).getName();
		if (n2 == null) n2 = "";
		
		return n.compareTo(n2);
	}
	
	public Object clone() {
		// First check to see if we can do this in as much as we can get a 
		// unique name
		String defaultName = getName() + " " + Strings.getDefaultStrings().get("WebDav.CopiedSiteDefaultSuffix");
		String curName = defaultName;
		// Candidates are the suffixed name, then the same with " 1", " 2" and so on appended. At
		// most ten are checked; if all are taken, the last one built (" 10") is used without a
		// check.
		for (int ctr = 0; ctr < 10;) {
			if (!isNameTaken(curName)) {
				// We're good
				break;
			}
			
			ctr ++;
			curName = defaultName + " " + ctr;
		}
		
		// OK, now create
		RemoteAccount n = new WebDavAccount(curName);
		
		// And now get all the stuff we need
		n.setDefaultDir(getDefaultDir());
		n.setHost(getHost());
		// Must come before setPassword, which decides from rememberpass whether to store the
		// password.
		n.setRememberPass(getRememberPass());
		n.setPassword(getPassword());
		n.setPort(getPort());
		n.setTimeout(getTimeout());
		n.setUser(getUser());
		
		// Return the object
		return n;
	}
	
	/** Whether a stored account has this name. */
	private static boolean isNameTaken(String name) {
		java.util.Properties p = PreferenceManager.shared.getFamily("webdavaccount.");
		for (java.util.Enumeration e = p.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.endsWith(".name") && name.equals(p.get(key))) return true;
		}
		return false;
	}

	public void delete() {
		// The trailing dot limits the removal to this ID's own keys.
		PreferenceManager.shared.deleteFamily("webdavaccount." + ID + ".");
	}

	/**
	 * Sets the necessary parameters like port, timeout, etc, into the given remote.
	 */
	public void putSettings(Remote remote) {
		// Copies only timeout and port; host and user are not passed to the remote.
		remote.setTimeout(getTimeout());
		remote.setPort(getPort());
	}
	
}
