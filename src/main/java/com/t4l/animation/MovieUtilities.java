package com.t4l.animation;

import com.t4l.UserCancelledException;
import com.t4l.error.ErrorManager;
import com.t4l.io.SuffixFileFilter;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;

import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A utility class that manages the available MovieToolkits used to import
 * and export movies.
 *
 * @see Animation
 */
public class MovieUtilities {
	/**
	 * Toolkits are kept in the order added. Every lookup scans from the end, so later-added
	 * toolkits win.
	 */
	private static Vector<MovieToolkit> movieToolkits = new Vector();
	/**
	 * Tells whether we have tried to load the built-in toolkits yet.
	 */
	private static boolean initialized = false;
	/**
	 * Lower-cased readable suffixes from every added toolkit, sorted and without duplicates.
	 */
	protected static TreeSet readableTypes = new TreeSet();
	
	
	/**
	 * Gets a FilenameFilter for movies of the readable file types currently available.
	 * 
	 * @return A FilenameFilter for movies of readable file types currently available.
	 */
	public static FilenameFilter getFilenameFilter(){
		initialize();
		return new SuffixFileFilter((String[])readableTypes.toArray(new String[readableTypes.size()]));
	}
	
	/**
	 * Loads the QuickTime and GIF movie toolkits, if they are available.
	 */
	public static void initialize(){
		// Toolkits are loaded by name, so a class that is missing or fails to load is simply left
		// out. QuickTime goes in first, which means GIF is consulted before it.
		if (!initialized){
			try {
				Class toolkitClass = Class.forName("com.t4l.qt.QTUtils");
				MovieUtilities.addMovieToolkit((MovieToolkit)toolkitClass.newInstance());
			} catch (Throwable e) {
				// Do nothing
			}
			try {
				Class toolkitClass = Class.forName("com.t4l.gif.GifMovieToolkit");
				MovieUtilities.addMovieToolkit((MovieToolkit)toolkitClass.newInstance());
			} catch (Throwable e) {
				// Do nothing
			}		
			
			
			// Set after both attempts, so a toolkit that failed to load is never tried again.
			initialized = true;
		}
	}
	
	
	/**
	 * Does not call initialize. Toolkits added before the first initialize are therefore outranked
	 * by the built-in ones added later.
	 */
	public static void addMovieToolkit(MovieToolkit toolkit){
		movieToolkits.add(toolkit);
		String[] types = toolkit.getReadableFileTypes();
		for (int i=0; i < types.length; i++){
			readableTypes.add(types[i].toLowerCase());
		}
	}
	
	/**
	 * Retuns true if a MovieToolkit exists that can handle the filetype.
	 * 
	 * @param	fileType the file type to look for
	 * @return 	Boolean indicating whether or not it is available
	 */
	public static boolean isAvailable(String fileType){
		initialize();
		
		boolean read = false;
		boolean write = false;
			
		// The comparison is case-sensitive, unlike supportsReadingFileType.
		for (int i=movieToolkits.size()-1; i >= 0; i--){
			String[] s = movieToolkits.elementAt(i).getReadableFileTypes();
			for (int j=0; j < s.length; j++){
				if (s[j].equals(fileType)){
					read = true;
				}
			}
			s= movieToolkits.elementAt(i).getWriteableFileTypes();
			for (int j=0; j < s.length; j++){
				if (s[j].equals(fileType)){
					write = true;
				}
			}
		}
		return (read && write);
	}
	
	/**
	 * Loops through the MovieToolkits and tells the first one that supports the 
	 * filetype change the settings for that file type.
	 */
	public static void changeMovieSettings(
			final String type, final String settings, 
			final Frame host, final Animation animation,
			boolean blocking) throws UnsupportedOperationException {
		// When not blocking, this runs on a new thread and the caller never learns the outcome.
		// Failures are only logged.
		Runnable runnable = new Runnable(){
		public void run(){
		String list = "";
		for (int i=MovieUtilities.movieToolkits.size()-1; i >= 0; i--){
			try {
				list += "\n" + MovieUtilities.movieToolkits.get(i).getClass().getName();
				if (MovieUtilities.movieToolkits.elementAt(i).changeMovieSettings(type, settings, host, animation, PreferenceManager.roaming)){
					// Got somebody to do the job - done!
					return;
				}
			} catch (UnsupportedOperationException e){
			} catch (Throwable error) {
				System.err.println("The following error occurred when the toolkit \"" + MovieUtilities.movieToolkits.elementAt(i).getClass().getName() + "\" tried to change the movie settings \"" + settings + "\" for the file type \"" + type + "\".");
				ErrorManager.println(error);
			}
		}
			
		System.err.println("None of the available movie toolkits could change the movie settings \"" + settings + "\" for the file type \"" + type + "\":" + list);
		}
		};
		if (blocking){ runnable.run(); } else {
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}
	
	/**
	 * Does not call initialize, so before the first initialize it only knows toolkits added
	 * directly.
	 */
	public static boolean supportsReadingFileType(String type){
		type = type.toLowerCase();
		
		if (readableTypes.contains(type)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Loops through the MovieToolkits and returns the first non-null
	 * FrameImporter one of them creates.
	 * 
	 * @param	file the movie file to import
	 * @return	A FrameImporter if possible, null otherwise
	 */
	public static FrameImporter getFrameImporter(File file)
			 {
		initialize();
		// A toolkit that returns null or throws is skipped in favour of the next one.
		for (int i=movieToolkits.size()-1; i >= 0; i--){
			try {
				FrameImporter importer = movieToolkits.elementAt(i).getFrameImporter(file);
				if (importer != null){ return importer; }
			} catch (Throwable error) {
				System.err.println("The following error occurred when the toolkit \"" + movieToolkits.elementAt(i).getClass().getName() + "\" tried to create a FrameImporter:");
				ErrorManager.println(error);
			}
		}
		System.err.println("None of the available movie toolkits could generate a FrameImporter.");
		return null;
	}
	/**
	 * A failing toolkit is logged, and the rest are still shut down.
	 */
	public static void shutdown(){
		for (int i=movieToolkits.size()-1; i >= 0; i--){
			try {
				movieToolkits.elementAt(i).shutdown();
			} catch (Throwable error){
				System.err.println("The following error occurred when the toolkit \"" + movieToolkits.elementAt(i).getClass().getName() + "\" tried to shutdown:");
				ErrorManager.println(error);
			}
		}		
	}

		/**
		 * Does not call initialize. Cancellation is rethrown at once without trying further
		 * toolkits, while any other failure moves on to the next one.
		 */
		public static void exportMovie(Animation animation, FeedbackMonitor monitor, final String fileTypeString, String settings, boolean showSettings, File vidFile)
		 throws UnsupportedOperationException, UserCancelledException  {
		for (int i=movieToolkits.size()-1; i >= 0; i--){
			try {
				movieToolkits.elementAt(i).exportMovie(animation, monitor, fileTypeString, settings, showSettings, vidFile, PreferenceManager.roaming);
				return;
			} catch (UserCancelledException e){
				throw e;
			} catch (Throwable error){
				System.err.println("The following error occurred when the toolkit \"" + movieToolkits.elementAt(i).getClass().getName() + "\" tried to export the animation \"" + animation.getName() + "\":");
				ErrorManager.println(error);
			}
		}
		// Also reached when no toolkits are registered.
		throw new UnsupportedOperationException("None of the available movie toolkits could export the animation \"" + animation.getName() +"\"");
	}
	
}
