/*
 * Keeps a Properties set in one file, written deflate-compressed and read in either compressed or
 * plain form. The file is passed in, or resolved by name inside the roaming or non-roaming
 * preferences folder, which creates any missing folders and the file itself. canRead and canWrite
 * give false for a null file or on any exception. load returns empty Properties when the file
 * can't be read, is missing or is empty, and includeOutput decides whether those cases print to
 * standard error.
 */
package com.t4l.prefs;

import com.t4l.OSTricks;
import com.t4l.SystemConfiguration;
import com.t4l.error.ErrorManager;
import com.t4l.io.MiscIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class FilePreferenceHandler implements PreferenceStorageHandler {
	/**
	 * This can be null when getFile fails; canRead, canWrite, toString and load check for that.
	 */
	File file;
	/**
	 * Set to false to silence the messages in load, and isHidden then reports true.
	 */
	boolean includeOutput = true;
	boolean roaming;
	boolean supportsExternalResources = true;

	public FilePreferenceHandler(File file, boolean supportsExternalResources) {
		this.file = file;
		this.supportsExternalResources = supportsExternalResources;
		try {
			// A failure here is printed, not thrown, so the handler is still built.
			file.createNewFile();
		} catch (Exception e) {
			System.err.println("file: \"" + file + "\"");
			if (file == null)
				System.err.println("file: null");
			else
				System.err.println("file: \"" + file.getAbsolutePath() + "\"");
			ErrorManager.println(e);
		}
	}

	public boolean isHidden() {
		return !includeOutput;
	}

	public FilePreferenceHandler(String name, boolean roaming, boolean includeOutput,boolean supportsExternalResources)
			throws Exception {
		this.roaming = roaming;
		this.supportsExternalResources = supportsExternalResources;
		this.includeOutput = includeOutput;
		// If getFile returns null, the createNewFile call below throws, and the catch prints
		// "file: null" along with the other arguments.
		file = getFile(name, roaming);
		try {
			file.createNewFile();
		} catch (Exception e) {
			System.err.println("name: \"" + name + "\"");
			System.err.println("roaming: " + roaming);
			System.err.println("includeOutput: " + includeOutput);
			if (file == null)
				System.err.println("file: null");
			else
				System.err.println("file: \"" + file.getAbsolutePath() + "\"");
			ErrorManager.println(e);
		}
	}

	public boolean canRead() {
		if (file == null)
			return false;
		// Exceptions such as a security refusal become false, and they are logged only when
		// debugging.
		try {
			return file.canRead();
		} catch (Exception e) {
			if (PreferenceManager.debugging)
				ErrorManager.println(e);
			return false;
		}
	}

	public boolean canWrite() {
		if (file == null)
			return false;
		try {
			return file.canWrite();
		} catch (Exception e) {
			if (PreferenceManager.debugging)
				ErrorManager.println(e);
			return false;
		}
	}

	public void save(Properties info) throws IOException {
		file.createNewFile();
		// FileOutputStream truncates any earlier content.
		FileOutputStream fos = new FileOutputStream(file);
		if (roaming) {
		}
		DeflaterOutputStream dos = new DeflaterOutputStream(fos, new Deflater(
				Deflater.BEST_COMPRESSION));
		// Properties.store writes the "Preferences" comment and a date line inside the compressed
		// stream.
		info.store(dos, "Preferences");
		// Closing the deflater stream first writes its final compressed block before the file
		// stream closes.
		dos.close();
		fos.close();
	}
	public String toString(){
		if(file==null)
			return "File (null)";
		return "FilePreferenceHandler["+file.getAbsolutePath()+" canRead="+canRead()+" canWrite="+canWrite()+" supportsExternalResources="+supportExternalResources()+"]";
	}
	// fileName is just a file name.
	// 'roaming' selects the roaming preferences folder, otherwise the non-roaming one is used.
	protected static File getFile(String fileName, boolean roaming) {
		// A null name means preferences were requested before the file name was set.
		if (fileName == null)
			throw new RuntimeException(
					"Attempt to access preferences before told the name of the preference file.");
		File file;
		if (roaming) {
			file = new File(SystemConfiguration.roamingPreferencesFolder,
					fileName);
		} else {
			file = new File(SystemConfiguration.nonRoamingPreferencesFolder,
					fileName);
		}
		try {
			// Only a file that did not exist gets folder creation and the permission change; an
			// existing file is returned as it is.
			if (!file.exists()) {
				File parentDir = file.getParentFile();
				parentDir.mkdirs();
				file.createNewFile();
				// On Mac or Linux, a new non-roaming file gets mode 775 (rwxrwxr-x) through chmod;
				// the command's output and exit status are printed, and its failure is ignored.
				if ((OSTricks.usingMac || OSTricks.usingLinux) && !roaming) {
					String[] cmd = new String[] { "chmod", "775",
							file.getAbsolutePath() };
					try {
						Process p = Runtime.getRuntime().exec(cmd);
						InputStream in = p.getInputStream();
						System.out.println(new String(MiscIO.readInputStream(
								in, null, -1)));
						int exitStatus = p.waitFor();
						System.out.println("Exit Status: " + exitStatus);
					} catch (Exception e) {
						// Oh well
					}
				}
			}
			return file;
		} catch (IOException e) {
			System.err
					.println("The following error occurred while trying to create the file \""
							+ file.getAbsolutePath() + "\":");
			ErrorManager.println(e);
			// Callers get null here and must handle it.
			return null;
		}
	}

	@Override
	public Properties load() throws IOException {
		if (!canRead()) {
			if (includeOutput) {
				if (file == null)
					System.err
							.println("FilePreferenceHandler: null preferences can not be read.");
				else
					System.err.println("FilePreferenceHandler: \""
							+ file.getAbsolutePath()
							+ "\" could not be read.  No preferences loaded from this file.");
			}
			// An unreadable file yields empty preferences rather than an exception.
			return new Properties();
		}
		Properties data = new Properties();
		// A zero-length file is not parsed at all and only produces the messages below.
		if (file.exists() && file.length() > 0) {
			try {
				boolean loadedZip = false;
				// try the compressed format first, then fall back to plain properties
				try {
					FileInputStream in = new FileInputStream(file);
					// Plain-text data fails to inflate with an exception, which sends the read to
					// the plain fallback.
					InflaterInputStream zipIn = new InflaterInputStream(in);
					data.load(zipIn);
					zipIn.close();
					in.close();
					loadedZip = true;
				} catch (Exception e) {
					loadedZip = false;
				}
				if (!loadedZip) {
					// Clears any keys that the failed compressed read may already have added.
					data.clear();
					FileInputStream in = new FileInputStream(file);
					data.load(in);
					in.close();
				}
			} catch (Exception e) {
				// A parse failure still returns whatever data holds; the exception itself is
				// always passed to ErrorManager, and only the message depends on includeOutput.
				if (includeOutput)
					System.err
							.println("FilePreferenceHandler: Preferences \""
									+ file.getAbsolutePath()
									+ "\" could not be read:");
				ErrorManager.println(e);
			}
		} else {
			if (!file.exists()) {
				if (includeOutput)
					System.err.println("FilePreferenceHandler: \""
							+ file.getAbsolutePath()
							+ "\" was not found.  "
							+ "No preferences loaded from this file.");
			} else if (file.length() == 0)
				if (includeOutput)
					System.err
							.println("FilePreferenceHandler: \""
									+ file.getAbsolutePath()
									+ "\" had a length of zero.  No preferences loaded from this file.");
		}
		return data;
	}
	public File getFile(){
		return file;
	}

	public boolean supportExternalResources(){
		return supportsExternalResources;
	}

}
