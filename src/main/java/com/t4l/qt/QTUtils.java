/*
 * Exports an Animation to a QuickTime movie file, and reports which file types QuickTime can read
 * and write, acting as the MovieToolkit that is built only when QuickTime for Java works. An
 * export first builds a full-quality temporary movie from the animation's video and audio tracks.
 * It then either flattens that movie or converts it through a MovieExporter into a second
 * temporary file, optionally re-adds music tracks, runs the m4v conversion on Mac, and finally
 * moves the result to the chosen destination. QuickTime objects made along the way are collected
 * in a disposables Vector and disposed in finally blocks between QTSession.open and
 * QTSession.close. Static fields cache the silent WAV entry, the WMV probe result and a sample
 * movie, which getDescription exports as a tiny clip to read back its codec and size.
 */
package com.t4l.qt;

import com.t4l.OSTricks;
import com.t4l.UserCancelledException;
import com.t4l.animation.Animation;
import com.t4l.animation.FrameImporter;
import com.t4l.animation.MovieToolkit;
import com.t4l.audio.AudioEntry;
import com.t4l.awt.MiscAWT;
import com.t4l.error.ErrorManager;
import com.t4l.io.FileManager;
import com.t4l.io.MiscFileDialog;
import com.t4l.io.MiscIO;
import com.t4l.mac.jni.MacIO;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.swing.FeedbackPanel;
import com.t4l.swing.MessageDialog;
import com.t4l.util.Strings;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.io.QTIOException;
import quicktime.std.image.CodecName;
import quicktime.std.image.CodecNameList;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.GenericMedia;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.movies.media.SoundMedia;
import quicktime.std.movies.media.VideoMedia;
import quicktime.std.qtcomponents.MovieExporter;

/**
* The QuickTime-based <code>MovieToolkit</code>; it can only be
* constructed when QuickTime for Java is working.
* <p>
* WMV files are only readable on Mac, when a QuickTime WMV
* component such as Flip4Mac is installed.
* </p>
**/
public class QTUtils implements MovieToolkit
{

  /**
   * Settings value that makes exportMovie flatten the movie instead of running a MovieExporter,
   * but only when the file type is mov.
   */
  public static final String BEST_MOVIE = "BEST MOVIE";

  /**
   * Cached for all instances by getSilentWavEntry; it stays null after a failed attempt, so a
   * failure is retried on the next call.
   */
  private static AudioEntry silentWavEntry = null;
  /**
   * Gets an audio entry for the bundled "silence.wav" resource.
   * @return The silent WAV entry, or null if it could not be created.
   */
  protected static AudioEntry getSilentWavEntry() {
    // The bundled resource is copied into a file first because AudioEntry is built from a File,
    // not a stream.
    if (silentWavEntry == null) {
      try {
        InputStream in = QTUtils.class.getResource("silence.wav").openStream();
        File silenceFile = MiscIO.readFileFromInputStream(null, in, -1, "WAV");
        in.close();
        silentWavEntry = new AudioEntry(silenceFile);
      }
      catch (Exception e) {
        ErrorManager.println(e);
        silentWavEntry = null;
        System.err.println("Could not create silent WAV for QT Export");
      }
    }
    return silentWavEntry;
  }

  /**
  * Creates a <code>QTUtils</code> object (which acts like
  * a tool kit).
  * @exception RuntimeException if QuickTime for Java is not working
  **/
  public QTUtils() {
		// Construction fails at once rather than handing out a toolkit whose QuickTime calls would
		// fail later.
		if (!QTMiddleMan.isQTJavaWorking()) {
			throw new RuntimeException("QTUtils: This MovieToolkit could not be constructed.");
		}
  }

  public void shutdown() {
    MiscQT.shutdown();
  }


  /**
   * Extensions offered for export; exportMovie lowercases the requested type before comparing, and
   * these entries are already lowercase.
   */
  String[] writableFileTypes = new String[]{"mov", "avi", "dvc", "mpg4"};
  /**
   * Built when each instance is created, which runs the WMV probe in supportsWMV the first time
   * this happens on Mac.
   */
  String[] readableFileTypes = createReadableTypes();

  private String[] createReadableTypes() {
    Vector v = new Vector();
    v.add("moov");
    v.add("mov");
    v.add("avi");
    v.add("dvc");
    v.add("mpg");
    v.add("mpg4");
    v.add("mpeg");
    v.add("3gp");
    v.add("mp4");
    // wmv is listed only when the probe succeeds, which can only happen on Mac.
    if (supportsWMV()) {
      v.add("wmv");
    }
    return (String[]) v.toArray(new String[v.size()]);
  }

  /**
   * checkedWMV makes the probe run at most once per JVM; it is set in the finally block, so a
   * failed probe is not repeated either.
   */
  private static boolean checkedWMV = false;
  private static boolean supportsWMV = false;

  // test WMV support by trying to open a movie
  public static boolean supportsWMV() {
    if (!OSTricks.usingMac) {
      // WMV support is only checked on Mac
      return false;
    }

    if (checkedWMV) {
      return supportsWMV;
    }

    // The probe copies a bundled tiny WMV clip to a temporary .wmv file and asks QuickTime to open
    // it; any Throwable, including a linkage error, counts as no support.
    try {
      QTSession.open();
      File file = FileManager.createTempFile(null, null, "wmv", true);
      URL url = QTUtils.class.getResource("tiny_test.wmv");
      InputStream in = url.openStream();
      FileOutputStream out = new FileOutputStream(file);
      MiscIO.readInputStream(out, in, null, -1);

      out.close();
      in.close();

      // The opened movie is only needed to prove the file can be read, so it is disposed at once.
      MiscQT.readMovie(file).disposeQTObject();

      supportsWMV = true;
    }
    catch (Throwable t) {
      System.err.println("WMV files cannot be read.  (Flip4Mac does not appear to be installed.)");
      supportsWMV = false;
    }
    finally {
      // Runs on success and on failure, so the session opened above is closed and the result is
      // marked as checked.
      QTSession.close();
      checkedWMV = true;
    }
    return supportsWMV;
  }


  public String[] getReadableFileTypes() {
    return readableFileTypes;
  }

  public String[] getWriteableFileTypes() {
    return writableFileTypes;
  }


  /**
   * Shared by getDescription across all instances: the sample MOV is extracted and opened once,
   * then reused for every description request.
   */
  static File sampleFile;
  static Movie sampleMovie;

  // Returns a QTFrameImporter for the file if its type
  // can be read by QT, otherwise null
  public FrameImporter getFrameImporter(File file) {
		// The file's type is compared exactly with each readable type after lowercasing the list
		// entry, so a type missing from the list, such as wmv when the probe failed, gets no
		// importer.
		String fileType = MiscIO.getFileType(file, true);
		String[] types = getReadableFileTypes();
		boolean found = false;
		for (int i = 0; i < types.length; i++) {
      if (types[i].toLowerCase().equals(fileType)) {
				found = true;
				break;
			}
		}
		if (!found) {
			return null;
		}
		// A failure to construct the importer is logged and reported as null, the same result as
		// an unsupported type.
		try {
			QTFrameImporter importer = new QTFrameImporter(file);
			return importer;
		}
		catch (Exception e) {
      ErrorManager.println(e);
			return null;
		}
    }


    /**
     * Builds the exporter without prompting and returns its settings atom container as a String
     * made from the raw bytes in the platform charset; any error yields null.
     */
    public String getAtomData(String type, String settings, PreferenceManager prefs)
    {
      Vector disposables = new Vector();
      try {
        MovieExporter exporter = MiscQT.getMovieExporter(type, settings, false, disposables, prefs);
        return new String(exporter.getExportSettingsFromAtomContainer().getBytes());
      }
      catch (Exception e) {
        return null;
      }
    }


    // return true if the settings changed, false if they did not or if there is an error
    // (changes are detected through the settings stored in the PreferenceManager)
    public boolean changeMovieSettings(String type, String settings, Frame host, Animation animation, PreferenceManager prefs) {
      boolean returnValue = false;
      Exception error = null;
      try {
        QTSession.open();
        Vector disposables = new Vector();
        // Key under which the exporter settings are stored; a non-null settings argument replaces
        // the default key entirely.
        String prefKey = "qtexporter." + type;
        if (settings != null) {
          prefKey = settings;
        }
        // The value is read before and after the exporter is created, because creating it with the
        // prompt flag set to true is what may store new settings.
        String oldValue = prefs.getString(prefKey, null);
        MovieExporter exporter = MiscQT.getMovieExporter(type, settings, true, disposables, prefs);
        String newValue = prefs.getString(prefKey, null);
        // Example: old null and new "abc" gives true, old "abc" and new "abc" gives false, and
        // both null gives false.
        if (oldValue == null && newValue == null) {
          returnValue = false;
        }
        else if ((oldValue != null && newValue == null) || (oldValue == null && newValue != null)) {
          returnValue = true;

        }
        else {
          returnValue = !oldValue.equals(newValue);
        }
        disposables.add(exporter);
      }
      catch (Exception e) {
        error = e;
      }
      finally {
        QTSession.close();
      }
      // The error is logged only after the session is closed, and the method then returns false.
      if (error != null) {
        ErrorManager.println(error);
      }
      return returnValue;
    }


    /**
     * Returns {video description, audio description, Dimension or null}, found by exporting the
     * sample movie with the given type and settings and reading the result back; on error the two
     * "Unknown" strings are returned.
     */
    public Object[] getDescription(String fileType, String settings, PreferenceManager prefs) {
      String[] s = new String[]{"Unknown", "Unknown"};
      Object[] r = new Object[]{s[0], s[1], null};

      Vector disposables = new Vector();
      try {
        // The first call extracts the bundled sample MOV and opens it; later calls reuse
        // sampleMovie.
        if (sampleFile == null) {
          sampleFile = FileManager.createTempFile(null, "sample", "MOV", false);
          InputStream in = QTUtils.class.getResource("tiny_test.MOV").openStream();
          MiscIO.readFileFromInputStream(sampleFile, in, -1, "MOV");
          in.close();
          sampleMovie = MiscQT.readMovie(sampleFile);
        }
        String suffix = fileType;
        // On Windows the temporary file suffix becomes MP4 for mpg4 and DV for dvc, while the
        // exporter still receives the original fileType.
        if (suffix.equalsIgnoreCase("MPG4") && OSTricks.usingWindows) {
          suffix = "MP4";
        }
        else if (suffix.equalsIgnoreCase("DVC") && OSTricks.usingWindows) {
          suffix = "DV";
        }
        File dest = FileManager.createTempFile(null, "sample", suffix, false);
        // All exports start from the one shared sampleMovie, so each export locks it while it
        // runs.
        synchronized(sampleMovie) {
          MovieExporter exporter = MiscQT.getMovieExporter(fileType, settings, false, disposables, prefs);
          MiscQT.convertMovie(MiscQT.getQTFile(dest,true), sampleMovie, null, exporter, "");
        }

        Movie tempMovie = MiscQT.readMovie(dest);
				Dimension d = new Dimension(tempMovie.getBounds().getWidth(), tempMovie.getBounds().getHeight());
				// a width of 81 or a height of 57 is not reported
				if (d.width != 81 && d.height != 57) {
					r[2] = d;
				}
        // Fills s[0] and s[1] in place from the tracks of the exported movie.
        getDescription(tempMovie, s);
        r[0] = s[0];
        r[1] = s[1];
        disposables.add(tempMovie);
        return r;
      }
      catch (Exception e) {
        ErrorManager.println(e);
        return r;
      }
      finally {
        // Disposes every QuickTime object collected during the call, whether the call succeeded or
        // not; disposal failures are ignored.
        for (int i = 0; i < disposables.size(); i++) {
          try {
            ((QTObject)disposables.get(i)).disposeQTObject();
          }
          catch (Exception e) {
            // nothing can be done at this point
          }
        }
      }
    }

    /**
     * Walks every track, numbered from 1 as QuickTime indexes them, writing the video format into
     * description[0] and the audio format into description[1]; a later track overwrites what an
     * earlier one wrote.
     */
    private void getDescription(Movie movie, String[] description) throws QTException {
      boolean foundAnyAudio = false;
      for (int i=1; i<=movie.getTrackCount(); i++) {
        Track track = movie.getIndTrack(i);
        Media qtMedia = track.getMedia();
          int subType = qtMedia.getHandlerDescription().subType;
          if (subType == 1986618469) { // 'vide'
            VideoMedia vm = (VideoMedia)qtMedia;
            int nCount = vm.getSampleDescriptionCount();
            for (int nDescription = 1; nDescription <= nCount; nDescription++) {
              String format = vm.getImageDescription(nDescription).getName();
              // When the sample description has no name, the codec type of the first description
              // is looked up in the installed codec list, and the last matching entry wins.
              if (format == null || format.equals("")) {
                int sourceCodec = vm.getImageDescription(1).getCType();
                CodecNameList codecList = new CodecNameList(1);
                int codecCount = codecList.getCount();
                for (int index = 0; index < codecCount; index++) {
                  CodecName codec = codecList.getNth(index);
                  if (codec.getCType() == sourceCodec) {
                    format = codec.getTypeName();
                  }
                }
              }

              // A null or empty name leaves the previous value in place, so "Unknown" survives if
              // nothing is found.
              if (format != null && !format.equals("")) {
                description[0] = format;
              }
            }
          }
          else if (subType == 1297106247) { // 'MPEG'
            description[0] = "MPEG Video Data";
          }
          else if (subType == 1836413801) { // 'musi'
            description[1] = "MIDI Music Data";
            foundAnyAudio = true;
          }
          else if (subType == 1936684398) { // 'soun'
            foundAnyAudio = true;
            SoundMedia sm = (SoundMedia)qtMedia;
            int nCount = sm.getSampleDescriptionCount();
            for (int nDescription = 1; nDescription <= nCount; nDescription++) {
              SoundDescription sd = sm.getSoundDescription(nDescription);
              // Each sound description rebuilds the string from scratch, so only the last one is
              // kept.
              description[1] = QTSoundInfo.describe(sd) + ", ";

            	if (sd.getNumberOfChannels() == 1) {
                description[1] += "Mono, ";
              }
            	else if (sd.getNumberOfChannels() == 2) {
                description[1] += "Stereo, ";
              }
            	else {
                description[1] += sd.getNumberOfChannels() + " Channels, ";
              }
              // Example: two channels at a sample rate of 44100 give 44100 / 1000 = 44.1, so the
              // string ends in "Stereo, 44.1 kHz".
              float rate = ((float)sd.getSampleRate()) / 1000;
              description[1] += rate + " kHz";
            }
          }

          if (qtMedia instanceof GenericMedia) {
            // recognize MPEG video stored as "generic" media
            GenericMedia gm = (GenericMedia)qtMedia;
            int mediaType = gm.getMediaType();
            if (mediaType == quicktime.util.QTUtils.toOSType("m1v")) {
              description[0] = "MPEG-1 Video";
            }
            else if (mediaType == quicktime.util.QTUtils.toOSType("m2s")) {
              description[0] = "MPEG-2 Video";
            }
            else {
              // unrecognized media type.  Don't return an answer
              System.err.println("Unrecognized Type: " + "\"" + quicktime.util.QTUtils.fromOSType(mediaType) + "\"");
            }
          }
      }
      // The audio is set to "None" only when no music or sound track was seen; a sound track with
      // no descriptions leaves "Unknown".
      if (!foundAnyAudio) {
        description[1] = "None";
      }
    }


    // asks the user whether to save as a MOV file so the MIDI music can be kept.
    // Returns a unique .mov file next to destFile, the passed in file, or null
    // if the user cancelled and a monitor was given
    public File chooseMusicCompatibleFile(FeedbackMonitor monitor, File destFile, String fileTypeString) {

      // The dialog is owned by the monitor's Frame only when the monitor is a FeedbackPanel whose
      // direct parent is a Frame; otherwise it has no owner.
      Frame owner = null;
      if (monitor != null && monitor instanceof FeedbackPanel && ((FeedbackPanel)monitor).getParent() instanceof Frame) {
        owner = (Frame)((FeedbackPanel)monitor).getParent();
      }
      int choice = MessageDialog.showQuestionDialog(
              owner,
              Strings.getDefaultStrings().get("QTUtils.MIDIMessage", fileTypeString.toUpperCase()),
              1,
              Strings.getDefaultStrings().get("QTUtils.Warning"));
      // Choice 2 switches to a mov file, choice 0 cancels, and any other choice keeps destFile
      // unchanged.
      if (choice  == 2) {
        // Example: /out/clip.avi becomes /out/clip.mov, passed through MiscIO.getUniqueFile in
        // case that name is taken.
        String newFilename = MiscIO.getFileNameWithoutSuffix(destFile)+".mov";
        File newFile = new File(destFile.getParentFile(), newFilename);
        newFile = MiscIO.getUniqueFile(newFile);
        return newFile;
      }
      else if (choice == 0) {
        // With a monitor, the cancel is signalled through it and null is returned; without one,
        // cancelling throws UserCancelledException.
        if (monitor != null) {
          monitor.cancel();
          return null;
        }
        else {
          throw new UserCancelledException();
        }
      }
      return destFile;
    }



    /**
     * Returns the file the movie ended up in, which may differ from destFile when the user picks
     * mov for music or a new location after a failed move. Returns null when the user cancels the
     * mov question with a monitor, or when the final move fails with no monitor. Throws
     * UserCancelledException on cancel and RuntimeException on other errors.
     */
    public File exportMovie(Animation animation, FeedbackMonitor monitor, String fileTypeString, String settings, boolean promptSettings, File destFile, PreferenceManager prefs) {

      Vector disposables = new Vector();

      // Lowercased once so the later exact comparisons, such as the m4v check in isForIPod, match.
      fileTypeString = fileTypeString.toLowerCase();

      Exception error = null;

      if (destFile == null) {
        destFile = MiscFileDialog.saveFileDialog(null, null, animation.getName(), fileTypeString);
      }
      // Checked again because the save dialog returns null when it is dismissed.
      if (destFile == null) {
        if (monitor != null) {
          monitor.cancel();
        }
        throw new UserCancelledException();
      }

      // MIDI music data can only be kept in a MOV file
      boolean containsMusicData = containsMusicData(animation);
      if (containsMusicData && !fileTypeString.equalsIgnoreCase("mov")) {
        File compatible = chooseMusicCompatibleFile(monitor, destFile, fileTypeString);
        if (compatible == null) {
          return null;
        }
        // An identity check: chooseMusicCompatibleFile returns the same object when the user keeps
        // the original type, so only a new File switches the export to mov.
        if (compatible != destFile) {
          fileTypeString = "mov";
          destFile = compatible;
        }
      }

      // An existing destination is removed up front; the export itself writes only to temporary
      // files until moveToDestination.
      if (destFile.exists()) {
        destFile.delete();
      }

      try{
        QTSession.open();
        // Video and audio go into a temporary full-quality movie first, and the chosen format is
        // produced from it in a second pass.
        Movie theMovie = createFullQualityMovie(animation, monitor, disposables);
        if (monitor != null) {
          monitor.setNote(Strings.getDefaultStrings().get("MiscQT.StepMessageConverting"));
        }
        theMovie.setActive(true);

        // Creates the empty temporary movie file that receives the converted or flattened movie.
        QTFile convertedQTFile = getConvertedQTFile(monitor, animation, fileTypeString);

      	// use flatten if the user chose BEST MOVIE; otherwise use a MovieExporter
      	if (settings != null && settings.equals(BEST_MOVIE) && fileTypeString.toLowerCase().equals("mov")) {
      		// creator 'TVOD', delete current file
      		theMovie.flatten(0, convertedQTFile, 1414942532,
      			-1, Integer.MIN_VALUE,
      			-1,
      			convertedQTFile.getName());
      	}
      	else {
      		MovieExporter exporter = MiscQT.getMovieExporter(fileTypeString, settings, false, disposables, prefs);
      		disposables.add(exporter);
      		MiscQT.convertMovie(convertedQTFile, theMovie, monitor, exporter, null);
      		// Cancellation during convertMovie is only visible here through the monitor, and it is
      		// turned into an exception so the catch below cleans up.
      		if (monitor != null && monitor.isCancelled()) {
      			throw new UserCancelledException();
        	}
      	}

        theMovie.setActive(false);
        disposables.add(theMovie);

        // add the audio tracks, including the MIDI tracks, to the converted movie
        if (containsMusicData && fileTypeString.equalsIgnoreCase("mov")) {
          addMIDIData(animation, disposables, convertedQTFile);
        }

        // finalFile stays the converted file unless the m4v conversion below succeeds.
        File finalFile = convertedQTFile;

        // iPod remainder of work
        if (isForIPod(fileTypeString, settings, animation)) {
          if (monitor != null) {
            monitor.setIndeterminate(true);
          }
          File iPodFile = FileManager.createTempFile(null, "movie", "m4v", true);
          boolean converted = convertForIPod(convertedQTFile, iPodFile);
          if (converted) {
            finalFile = iPodFile;
          }
        }

        destFile = moveToDestination(monitor, finalFile ,destFile, animation, fileTypeString);

      }
      catch (Exception ex) {
        // User cancels are never recorded as errors, and once the monitor reports done no failure
        // is recorded at all.
        if (monitor == null || !monitor.isDone()) {
          if (ex instanceof UserCancelledException) {
            if (monitor != null) {
              monitor.cancel();
            }
          }
          else {
            error = ex;
          }
        }
        // Any failure removes the destination so that no partial file is left there.
        try {
          if (destFile != null) {
            destFile.delete();
          }
        }
        catch (Exception e) {
          // do nothing
        }
      }
      finally {
        // Every collected object is disposed even after a failure, and the QuickTime session is
        // closed last.
        for (int i = 0; i < disposables.size(); i++) {
          try {
            ((QTObject)disposables.get(i)).disposeQTObject();
          }
          catch (QTException e) {
            System.err.println("The following exception occurred while trying to dispose a \"" +
                                disposables.get(i).getClass().getName() + "\" object:");
            ErrorManager.println(e);
          }
        }
        QTSession.close();
      }

      // Errors are rethrown only after disposal and session close, as a RuntimeException whose
      // message comes from the string table when the cause is a QTException.
      if (error != null) {
        try {
          if (destFile != null && destFile.exists()) {
            destFile.delete();
          }
        }
        catch (Exception e) {
          ErrorManager.println(e);
        }
        ErrorManager.println(error);

        String msg = error.getLocalizedMessage();
        if (error instanceof QTException) {
          QTException e = (QTException)error;
          // Error code -2009 has its own message; any other QuickTime code is formatted with its
          // name and number.
          if (e.errorCode() == -2009) {
            msg = Strings.getDefaultStrings().get("QTUtils.Error2009");
          }
          else {
            msg = Strings.getDefaultStrings().get("QTUtils.Error", QTException.errorCodeToString(e.errorCode()), e.errorCode());
          }
        }
        if (monitor != null) {
          monitor.cancel();
        }
        throw new RuntimeException(msg);
      }
      return destFile;
    }

    private boolean isForIPod(String fileType, String settings, Animation animation) {
      // True only for m4v output when settings are "podcast" or the animation fits within 640 by
      // 480; for example, 800 by 600 with other settings gives false.
      if (fileType.equals("m4v") && ("podcast".equals(settings) || animation.getWidth() <= 640 && animation.getHeight() <= 480)) {
        return true;
      }
      return false;
    }

    private boolean convertForIPod(File originalFile, File iPodFile) throws IOException {
      boolean couldConvert = false;
      // The native conversion exists only on Mac; elsewhere false is returned and exportMovie
      // keeps the converted file.
      if (OSTricks.usingMac) {
        couldConvert = MacIO.convertForIPod(originalFile.getAbsolutePath(), iPodFile.getAbsolutePath());
      }
      return couldConvert;
    }


    /**
     * Loops until the file is in place: it tries a rename, then a copy, and on failure asks the
     * user for a new location. Returns null when there is no monitor to ask through, and throws
     * UserCancelledException when the user declines or dismisses the save dialog.
     */
    private File moveToDestination(FeedbackMonitor monitor, File convertedQTFile, File destFile, final Animation animation, final String fileTypeString) {
      boolean moved;
      while(true) {
        // The target is deleted first so that an existing file cannot make the rename fail.
        destFile.delete();

        moved = convertedQTFile.renameTo(destFile);
        if (!moved) {
          // renaming failed: copy instead, unless the destination exists
          if (!destFile.exists()) {
        		// Copying covers renames that fail, for example across file systems; the source is
        		// removed only when the copy worked.
        		moved = MiscIO.copyFile(convertedQTFile, destFile);
          	if (moved) {
        			convertedQTFile.delete();
        		}
        	}
        }

        if (moved) {
          return destFile;
        }
        if (monitor == null) {
          return null;
        }
        final String message = Strings.getDefaultStrings().get("QTUtils.CopyToFinalDestinationError1") + destFile.getName() + Strings.getDefaultStrings().get("QTUtils.CopyToFinalDestinationError2");
        final File[] newDest = new File[1];
        destFile = null;
        // The one-element array carries the chosen file out of the Runnable, because a local
        // variable used inside it must be final.
        MiscAWT.runInEventDispatchThread(true, new Runnable() {
          public void run() {
            int choice = MessageDialog.showWarningDialog(
                null,
                message,
                3);
            // Choice 0 leaves newDest empty, which the loop then treats as a cancel.
            if (choice == 0) {
              return;
            }
            newDest[0] = MiscFileDialog.saveFileDialog(null, null, Strings.getDefaultStrings().get("SaveMovieAs"), animation.getName(), fileTypeString);
          }
        });
        if (newDest[0] == null) {
          throw new UserCancelledException();
        }
        destFile = newDest[0];
      }
    }


    /**
     * Moves the converted movie aside to a temporary file, opens it, appends every audio track
     * with the "music" data type, and flattens the result back to the original converted path.
     */
    private void addMIDIData(Animation animation, Vector disposables, QTFile convertedQTFile) throws IOException, QTException, QTIOException {
      QTFile mutedMovie;
      File muted;
      OpenMovieFile openFile;
      Movie theMovie;
      mutedMovie = new QTFile(convertedQTFile);
      muted = FileManager.createTempFile(null, "muted", "mov", true);
      // The temporary file is deleted so the rename can take over its name.
      muted.delete();
      mutedMovie.renameTo(muted);
      openFile = OpenMovieFile.asRead(MiscQT.getQTFile(muted, true));
      theMovie = Movie.fromFile(openFile);

      for (int i = 0; i < animation.getAudioTrackCount(); i++) {
        QTSoundData.addAudioTrackToMovie(animation.getAudioTrack(i), theMovie, true, "music");
      }

      // Recreates a file at the original path, which the rename above vacated, before flattening
      // into it.
      convertedQTFile.createNewFile();
      // creator 'TVOD', delete current file
      theMovie.flatten(0, convertedQTFile, 1414942532,
              -1, Integer.MIN_VALUE,
              -1,
              convertedQTFile.getName());

      muted.delete();
      openFile.close();
      disposables.add(openFile);
      disposables.add(theMovie);
    }


    /**
     * Creates a temporary file with no suffix and turns it into an empty QuickTime movie file; if
     * that fails, it logs the path details and rethrows.
     */
    private QTFile getConvertedQTFile(FeedbackMonitor monitor, Animation animation, String fileTypeString) throws Exception {
      File convertedFile;
      QTFile convertedQTFile;

      convertedFile = FileManager.createTempFile(null, "movie", null, true);

      convertedQTFile = MiscQT.getQTFile(convertedFile, false);
      try {
        // creator 'TVOD'; flags 0x90000000 (delete current file, no resource file)
        convertedQTFile.createMovieFile(1414942532, -1879048192);
        return convertedQTFile;
      }
      catch (Exception e) {
        ErrorManager.println(e);
        System.err.println("** QT encountered the above error when trying to create the file: " + convertedQTFile + ":");
        System.err.println("Exists: " + convertedQTFile.exists());
        System.err.println("Absolute Path: " + convertedQTFile.getAbsolutePath());
        throw e;
      }
      finally {
        System.out.println("tried getConvertedQTFile " + convertedFile);
      }
    }

    /**
     * Builds the temporary full-quality movie: the video track first, then on Windows a silent WAV
     * entry when one is available, then each audio track of the animation.
     */
    private Movie createFullQualityMovie(Animation animation, FeedbackMonitor monitor, Vector disposables) throws IOException, QTException, Exception {
      File fullQualityFile;
      Movie theMovie;
      fullQualityFile = FileManager.createTempFile(null, "movie", null, true);

      System.out.println("creating full quality at: " + fullQualityFile);

      QTFile fullQualityQTFile = MiscQT.getQTFile(fullQualityFile, true);
      // creator 'TVOD'; flags 0x90000000 (delete current file, no resource file)
      theMovie = Movie.createMovieFile(fullQualityQTFile,
                                     1414942532,
                                     -1879048192);

      QTVideoData.addVideoTrack(theMovie, animation, monitor, disposables);
      if (monitor != null) {
        if (animation.getAudioTrackCount() != 0) {
          monitor.setNote(Strings.getDefaultStrings().get("QTUtils.StepMessageAudio"));
        }
        else {
          monitor.setNote(Strings.getDefaultStrings().get("QTUtils.StepProcessing"));
        }
        monitor.setIndeterminate(true);
      }
      // On Windows the silent track is added whenever the WAV could be loaded, even for animations
      // with no audio.
      if (OSTricks.usingWindows && getSilentWavEntry() != null) {
        QTSoundData.addAudioEntryToMovie(getSilentWavEntry(), theMovie, true, null);
      }
      for (int i = 0; i < animation.getAudioTrackCount(); i++) {
        QTSoundData.addAudioTrackToMovie(animation.getAudioTrack(i), theMovie, true, null);
      }
      return theMovie;
    }




    /**
     * True when any audio track holds data of type "music"; the loop checks every track instead of
     * stopping at the first match.
     */
    private boolean containsMusicData(Animation animation) {
      boolean containsMusicData = false;
      for (int i = 0; i < animation.getAudioTrackCount(); i++) {
        if (animation.getAudioTrack(i).containsDataType("music")) {
          containsMusicData = true;
        }
      }
      return containsMusicData;
    }

}
