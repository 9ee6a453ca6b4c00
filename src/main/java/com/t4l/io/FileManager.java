package com.t4l.io;

import com.t4l.SystemConfiguration;
import com.t4l.Tech4Learning;
import com.t4l.error.ErrorManager;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackPanel;
import com.t4l.window.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class FileManager {
  private static Thread shutdownHookThread = new Thread() {
    @Override
    public void run() {
      deleteTempFiles();
    }
  };

  private static Object fileManagerLock = new Object();
  static FileLogger tempFileLogger;
  static File tempFileLog;
  private static boolean initialized = false; //if true, then this has been initialized, see below
  private static boolean initializationResult = false;
  
  /**
   * Runs its body at most once; later calls return the first call's result without retrying,
   * whatever log name they pass.
   */
  public static boolean initialize(String tempFileLogName) {
    if(initialized) {
      return initializationResult;
    }
    initialized = true;

    try {
      // A null name falls back to the default log file name.
      if(tempFileLogName == null) {
        tempFileLogName = "JavaTempFiles.log";
      }

      if(tempFileLog == null) {
        tempFileLog = getTempFileLog(tempFileLogName);
        try {
          // A logger failure is only reported, so initialization can still succeed with
          // tempFileLogger left null.
          tempFileLogger = new FileLogger(tempFileLog, false);
        }
        catch(Exception e) {
        ErrorManager.println(e);
        }

        //delete existing temp files (from unexpected shutdown)
        if(tempFileLog != null && tempFileLog.exists()) {
          // Entries left in the log from a run that did not reach the shutdown hook are removed
          // here, before new ones are added.
          deleteTempFiles();
        }

        //This does not use a cleanup dialog
        //to prevent timing issues with dialogs made once
        //system closing already started.
        Runtime.getRuntime().addShutdownHook(shutdownHookThread);

        if(tempFileLog != null) {
          System.out.println("Temp File Log located at: " +
                             tempFileLog.getAbsolutePath());
        }
        else {
          System.out.println("No temp file log was created.");
        }
      }
    }
    catch(Throwable t) {
      t.printStackTrace();
      initializationResult = false;
      return initializationResult;
    }

    initializationResult = true;
    return initializationResult;
  }

  /**
   * Tries the roaming preference path, then the roaming preferences folder, then a fresh system
   * temp file; returns null only if all three fail.
   */
  protected static File getTempFileLog(String tempFileLogName) {

    File log = null;

    //first try the path stored in the roaming preferences
    if(PreferenceManager.roaming != null) {
      if(PreferenceManager.roaming.getString("FileManager.tempFileLog", null) != null) {
        log = new File(PreferenceManager.roaming.getString("FileManager.tempFileLog", null));
        if(log.exists() && log.canWrite()) {
          return log;
        }
      }
    }

    log = new File(SystemConfiguration.roamingPreferencesFolder, tempFileLogName);

    if(log.exists() && log.canWrite()) {
      return log;
    }

    try {
      log.createNewFile();
      if(log.canWrite()) {
        return log;
      }
    }
    catch(IOException IOE) {
      System.err.println("An error occurred while trying to create the temp file log: \"" + log.getAbsolutePath() + "\".");
      ErrorManager.println(IOE);
    }

    //last try write in temp directory
    try {
      // The suffix has no leading dot, so the result ends in "log" rather than ".log".
      log = File.createTempFile("TempFileLog", "log");
    }
    catch(IOException IOE) {
      System.err.println("An error occurred while trying make the temp file log itself a temporary file");
      ErrorManager.println(IOE);
      log = null;
    }
    return log;
  }

  /**
   * Also runs from the shutdown hook. Log entries whose handling throws stay in the list and are
   * written back to the log; all other entries are dropped.
   */
  public static void deleteTempFiles() {

    if(tempFileLog == null) {
      return;
    }
    if(!tempFileLog.exists()) {
      return;
    }

    Vector list = new Vector();

    try {
      FileReader fr = new FileReader(tempFileLog);
      BufferedReader br = new BufferedReader(fr);
      String line = br.readLine();
      while(line != null) {
        list.add(line);
        line = br.readLine();
      }
      br.close();
      fr.close();

      //use the feedback panel to show progress if more than 50 files
      FeedbackPanel panel = null;
      JDialog dialog = null;
      // The progress dialog is skipped during system close and inside the shutdown hook, where
      // showing a window could stall exit.
      if((list.size() > 50) && (!WindowManager.systemClosing) &&
         (Thread.currentThread() != shutdownHookThread)) {
        panel = new FeedbackPanel("Cleaning Up...", 0, list.size());

        //use a separate frame so the dialog can carry the application icon
        JFrame frame = null;
        if(Tech4Learning.frameIconImage != null) {
          frame = new JFrame();
          frame.setIconImage(Tech4Learning.frameIconImage);
        }
        dialog = new JDialog(frame, true);
        final JDialog myDialog = dialog;
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setContentPane(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(null);

        //show the dialog on the event thread; the hide below is queued after it
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            myDialog.show();
          }
        });

      }
      // The index i advances only when the current entry was not removed, because a removal shifts
      // the next entry into slot i.
      for(int i = 0, index = 0; i < list.size(); ) {
        if(panel != null) {
          panel.setProgress(index++);
        }
        line = (String)list.get(i);
        int originalSize = list.size();
        File f = new File(line);
        try {
          if(f.exists()) {
            f.delete();
          }
          list.remove(i);
        }
        catch(Exception e) {
          e.printStackTrace();
        }
        if(list.size() == originalSize) {
          i++;
        }
        //to let dialog repaint
        Thread.yield();
      }

      //indicate we're -done-
      if(panel != null) {
        panel.finish();
      }

      //close the dialog
      if(dialog != null) {
        final JDialog myDialog = dialog;
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            myDialog.hide();
          }
        });
      }

      // The log is recreated empty and then refilled with only the entries that were kept.
      tempFileLog.delete();
      tempFileLog.createNewFile();

      for(int i = 0; i < list.size(); i++) {
        tempFileLogger.println((String)list.get(i));
      }
    }
    catch(IOException IOE) {
      IOE.printStackTrace();
    }
  }

//permits extra unused files made for later use
  static Hashtable extraFiles = new Hashtable();

  public static File createTempFile() throws java.io.IOException {
    return createTempFile(null, "random", "tmp", true);
  }

  /**
   * Returns null rather than throwing when creation fails. When deleteOnExit is true, files come
   * from a pool of 50 per parent, name and suffix, and every pooled path is logged so a later
   * cleanup deletes it.
   */
  public static File createTempFile(File parent, String name, String suffix, boolean deleteOnExit) throws java.io.IOException {

    //initialize if this hasn't happened yet
    FileManager.initialize(null);

    synchronized (fileManagerLock) {

      File file = null;
      try {

        if(name == null) {
          name = "tmp";
        }
        // Names longer than 11 characters are cut to their first 10.
        if(name.length() > 11) {
          name = name.substring(0, 10);
        }
        if((suffix != null) && suffix.startsWith(".")) {
          suffix = suffix.substring(1);
        }

        //if name has suffix but no supplied suffix, then specify it
        if((suffix == null) || suffix.length() == 0) {
          suffix = MiscIO.getSuffix(name);
          if((suffix == null) || suffix.length() == 0) {
            suffix = "tmp";
          }
          else {
            //trim suffix from name
            name = name.substring(0, name.lastIndexOf("." + suffix));
          }
        }

        if(!deleteOnExit) {

          //temp file prefix must be at least three chars
          while(name.length() < 3) {
            name = name + "x";
          }

          //no auto deletion, so just create temp file
          file = File.createTempFile(name, "." + suffix, parent);
          return file;
        }

        //make file that will be deleted on system exit

        //get extra files
        String key = parent + File.separator + name + "." + suffix;
        Vector fileList = (Vector)extraFiles.get(key);
        if(fileList == null) {
          fileList = new Vector(50);
          extraFiles.put(key, fileList);
        }

        //create a block of temp files for later use
        if(fileList.size() == 0) {

          //temp file must be at least three chars
          while(name.length() < 3) {
            name = name + "x";
          }

          //create files and store them
          for(int i = 0; i < 50; i++) {
            file = File.createTempFile(name, "." + suffix, parent);
            if(tempFileLogger != null) {
              tempFileLogger.println(file.getPath());
            }
            fileList.add(file);
          }

          //save log
          if(tempFileLogger != null) {
            // The log is saved before any pooled file is handed out.
            tempFileLogger.saveLog();
          }
        }

        file = (File)fileList.remove(0);
        return file;

      }
      catch(java.io.IOException IOE) {
        System.err.println("File: " + file);
        if(file != null) {
          System.err.println("file.exists(): " + file.exists() + " file.canWrite(): " + file.canWrite() + " file.canRead(): " + file.canRead());
        }
        System.err.println("Parent: " + parent);
        if(parent != null) {
          System.err.println("parent.exists(): " + parent.exists() + " parent.canWrite(): " + parent.canWrite() + " parent.canRead(): " + parent.canRead());
        }
        System.err.println("Suffix: " + suffix);
        System.err.println("Name: " + name);

        System.err.println("The following error occurred while trying to create a temp file:");

        IOE.printStackTrace();
        return null;
      }

    }
  }

}
