/*
 * Checks WebDAV accounts kept in the shared preferences under the webdavaccount. family, and the
 * site manager dialog that lists, creates, copies, renames, deletes and edits them; each test
 * starts with that family deleted.
 */
package com.t4l.io.remote;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import com.t4l.io.remote.webdav.WebDavAccount;
import com.t4l.prefs.PreferenceManager;
import com.t4l.util.Strings;

public class SiteAccountsTest {
	/** The site manager an application writes for WebDAV accounts. */
	static class WebSites extends RemoteSiteManager {
		WebSites(JFrame f) { super(f); }
		public Strings getStrings() { return Strings.getDefaultStrings(); }
		public String getStringsPrefix() { return "WebDav."; }
		public String getSimpleName() { return "WebDAV"; }
		public Properties getStoredAccounts() { return PreferenceManager.shared.getFamily("webdavaccount."); }
		public RemoteAccount getAccount(long id) { return WebDavAccount.getAccount(id); }
		public RemoteAccount createAccount(String name) { return new WebDavAccount(name); }
	}

	@Before
	public void noAccounts() {
		PreferenceManager.shared.deleteFamily("webdavaccount.");
	}

	/**
	 * Joins the stored values of every key ending in the given field, across all accounts, each
	 * followed by a semicolon.
	 */
	static String stored(String field) {
		Properties p = PreferenceManager.shared.getFamily("webdavaccount.");
		String values = "";
		for (java.util.Enumeration e = p.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			if (k.endsWith("." + field)) values += p.get(k) + ";";
		}
		return values;
	}

	@Test
	public void accountsAreStoredInTheSharedPreferences() throws Exception {
		WebDavAccount a = new WebDavAccount("Home");
		a.setPassword("kept here");
		// Until remembering is turned on, the password is not stored.
		assertEquals("", stored("password").replace(";", ""));
		a.setRememberPass(true);
		a.setPassword("s3cret");
		// Once remembered the password is stored, but not as plain text, while a lookup by id
		// still returns it.
		assertFalse(stored("password").contains("s3cret"));
		// Only one account exists, so the id field holds a single number.
		long id = Long.parseLong(stored("id").replace(";", ""));
		assertEquals("s3cret", WebDavAccount.getAccount(id).getPassword());
		a.setPort(8080);
		RemoteAccount copy = (RemoteAccount) a.clone(), copy2 = (RemoteAccount) a.clone();
		// A copy takes the name plus " copy", or " copy 1" when that is taken, and keeps the
		// password and port.
		assertEquals("Home copy", copy.getName());
		assertEquals("Home copy 1", copy2.getName());
		assertEquals("s3cret", copy.getPassword());
		assertEquals(8080, copy.getPort());
		// The original sorts before its copy.
		assertTrue(a.compareTo(copy) < 0);
		final int[] set = new int[2];
		// A dynamic proxy records the port and timeout that putSettings passes on; the timeout
		// expected is 30000 for an account whose timeout was never set.
		a.putSettings((Remote) Proxy.newProxyInstance(Remote.class.getClassLoader(), new Class[] { Remote.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getName().equals("setPort")) set[0] = ((Integer) args[0]).intValue();
				if (m.getName().equals("setTimeout")) set[1] = ((Integer) args[0]).intValue();
				return null;
			}
		}));
		assertArrayEquals(new int[] { 8080, 30000 }, set);
		// Deleting one copy leaves the other stored.
		copy.delete();
		assertFalse(stored("name").contains("Home copy;"));
		assertTrue(stored("name").contains("Home copy 1;"));
		// An id with no stored account gives null.
		assertNull(WebDavAccount.getAccount(12345));
	}

	WebSites dialog;

	/**
	 * Runs the Swing work on the event thread and waits until it is done.
	 */
	void onEventThread(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void theDialogListsCreatesCopiesRenamesEditsAndDeletesSites() throws Exception {
		// Created out of name order, yet the table lists them by name.
		new WebDavAccount("Beta").setHost("beta.example");
		new WebDavAccount("Alpha").setHost("alpha.example");
		onEventThread(new Runnable() {
			public void run() {
				dialog = new WebSites(new JFrame());
			}
		});
		assertEquals("Alpha", dialog.sitesTable.getValueAt(0, 1));
		assertEquals("Beta", dialog.sitesTable.getValueAt(1, 1));
		// The first row is selected on opening, which fills the fields from that account.
		assertEquals("alpha.example", dialog.hostField.getText());
		assertTrue(dialog.hostField.isEnabled());
		onEventThread(new Runnable() {
			public void run() {
				// New Site takes the field values; copying Alpha gives Alpha, Alpha copy, Beta,
				// New Site, so row 2 is Beta, which the cell edit renames Gamma.
				dialog.newSite(null);
				dialog.hostField.setText("127.0.0.1");
				dialog.portField.setInt(60000);
				dialog.timeoutField.setInt(45);
				dialog.initialDirField.setText("/site");
				dialog.sitesTable.setRowSelectionInterval(0, 0);
				dialog.copyButton.doClick();
				dialog.sitesTable.setValueAt("Gamma", 2, 1);
			}
		});
		assertEquals("Alpha;Alpha copy;Gamma;New Site;", rows());
		assertTrue(stored("host").contains("127.0.0.1"));
		assertTrue(stored("port").contains("50000"));
		// The timeout entered in seconds, 45, is stored in milliseconds as 45000.
		assertTrue(stored("timeout").contains("45000"));
		onEventThread(new Runnable() {
			public void run() {
				dialog.sitesTable.setRowSelectionInterval(0, 0);
				dialog.deleteButton.doClick();
			}
		});
		assertEquals("Alpha copy;Gamma;New Site;", rows());
		// setVisible may block until the dialog closes, so it is called on its own thread while
		// this thread polls up to 5 s for the dialog to appear.
		Thread shown = new Thread() {
			public void run() {
				dialog.setVisible(true);
			}
		};
		shown.start();
		for (int i = 0; i < 100 && !dialog.isShowing(); i++) Thread.sleep(50);
		assertTrue(dialog.isShowing());
		onEventThread(new Runnable() {
			public void run() {
				// After Alpha was deleted, row 1 is Gamma; OK saves its edited user and closes the
				// dialog.
				dialog.sitesTable.setRowSelectionInterval(1, 1);
				dialog.userField.setText("gamma user");
				dialog.okButton.doClick();
			}
		});
		shown.join(5000);
		assertFalse(dialog.isShowing());
		assertTrue(stored("user").contains("gamma user;"));
	}

	String rows() {
		String s = "";
		for (int i = 0; i < dialog.sitesTable.getRowCount(); i++) s += dialog.sitesTable.getValueAt(i, 1) + ";";
		return s;
	}
}
