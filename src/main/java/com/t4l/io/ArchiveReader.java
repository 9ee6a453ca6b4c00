package com.t4l.io;

import com.t4l.error.ErrorManager;
import com.t4l.swing.FeedbackMonitor;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * This class manages the state of readers, per thread: files extracted from an archive
 * (stored under their keys), properties and a feedback monitor.
 */

public class ArchiveReader {
	/**
	 * Manages per-thread archive state. Each thread gets its own table of extracted files,
	 * properties and feedback monitor.
	 */
	public static boolean debugging = false;
	/**
	 * Tables are keyed by the Thread object and stay here until that thread calls clear().
	 */
	private static Hashtable tables = new Hashtable();
	/**
	 * Private Object keys keep the monitor and the properties apart from the String keys used for
	 * files in the same table.
	 */
	private static Object monitorKey = new Object();
	private static Object propertyKey = new Object();
	
	
	public static void setProperty(String propertyName, String propertyValue) {
		if(debugging) System.out.println("Setting \"" + propertyName + "\" to \"" + propertyValue + "\" for thread: " + Thread.currentThread());
		Hashtable table = getMyHashtable();
		Properties properties = (Properties)table.get(propertyKey);
		if(properties == null) {
			properties = new Properties();
			table.put(propertyKey, properties);
		}
		properties.setProperty(propertyName, propertyValue);
	}
	
	public static String getProperty(String propertyName) {
		if(debugging) System.out.println("Getting \"" + propertyName + "\" for thread: " + Thread.currentThread());
		Hashtable table = getMyHashtable();
		Properties properties = (Properties)table.get(propertyKey);
		// This throws instead of returning null, so a missing property shows up as an error at the
		// point where it is read.
		if(properties == null) throw new RuntimeException("Illegal attempt to retrieve property \"" + propertyName + "\" when no properties have been stored yet.");
		String value = (String)properties.get(propertyName);
		if(value == null) throw new RuntimeException("Illegal attempt to retrieve property \"" + propertyName + "\" when it has not been stored yet.");
		return value;
	}

	public static void putFeedbackMonitor(FeedbackMonitor monitor) {
		if(debugging) System.out.println("Assigned FeedbackMonitor for thread: " + Thread.currentThread());
		Hashtable table = getMyHashtable();
		table.put(monitorKey, monitor);
	}
	
	public static FeedbackMonitor getFeedbackMonitor() {
		if(debugging) System.out.println("Retrieving FeedbackMonitor for thread: " + Thread.currentThread());
		Hashtable table = getMyHashtable();
		return (FeedbackMonitor)table.get(monitorKey);
	} 

	private static Hashtable getMyHashtable() {
		Thread thread = Thread.currentThread();
		Hashtable table = (Hashtable)tables.get(thread);
		if(table == null) {
			table = new Hashtable();
			tables.put(thread, table);
		}
		return table;
	}
	
	/**
	 * Returns a unique key the file that is being inserted.  If the suggestedKeyName is already being used, the class will generate a different name.
	 * @param suggestedKeyName is the suggested name for the zip entry.
	 * @param suffix is the suffix appended to the key; a leading "." is added if missing.
	 * @param out is the output stream to the zip file.
	 * @return is a new key that can be used.  Consider that the suffix is appended to the name, so you should NOT have the suffix on the suggestedKeyName.
	 * @throws IOException if the stream fails for another reason than a name already used.
	 */
	public static String addResource(String suggestedKeyName, String suffix, ZipOutputStream out) throws IOException {
		boolean uniqueKey = false;
		long ctr = 2;
		if(suffix.startsWith(".") == false) suffix = "." + suffix;
		
		String zipKey = suggestedKeyName + suffix;
		// A name already used moves on to the next name. With "img" and "png" the
		// tries are "img.png", "img 2.png", "img 3.png", and so on.
		while(uniqueKey == false) {
			try {
				out.putNextEntry(new ZipEntry(zipKey));
				uniqueKey = true;
			}
			catch(ZipException e) {
				if(debugging) {
					System.out.println("When trying to use the key \"" + zipKey + "\", the following error occurred:");
					ErrorManager.println(e);
				}
			}
			if(uniqueKey == false) zipKey = suggestedKeyName + " " + ctr++ + suffix;
		}
		if(debugging) System.out.println("Identified \"" + zipKey + "\" as a unique key name for suggested key \"" + suggestedKeyName + "\".");
		return zipKey;
	}
	
	
	
	
	public static File getFile(String key) {
		Hashtable table = (Hashtable)tables.get(Thread.currentThread());
		// Files stored under one thread cannot be seen from another thread.
		if(table == null) throw new RuntimeException("Illegal attempt to retrieve an archived file \"" + key + "\" when no archive has been read.  Or else an archive was read under a different thread.");
		
		
		File f = (File)table.get(key);
		if(debugging) System.out.println("Mapped key \"" + key + "\" to file: \"" + (f == null ? null : f.getAbsolutePath()) + "\"");
		if(f == null) throw new IllegalArgumentException("No file \"" + key + "\" was extracted from this archive.");
		return f;
	}
	
	public static void putFile(String key, File f) {
		Hashtable table = getMyHashtable();
		if(debugging) System.out.println("Mapped file \"" + f.getAbsolutePath() + "to key \"" + key + "\"");
		table.put(key,f);
	}

	public static void clear() {
		Thread thread = Thread.currentThread();
		if(debugging) System.out.println("Cleared the file table.");
		tables.remove(thread);
	}
	

	
}
