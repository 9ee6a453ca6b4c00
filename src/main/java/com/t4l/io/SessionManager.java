/*
 * Sets up a per-application session log. initialize chooses a writable log file through a chain of
 * fallback locations, opens a FileLogger on it with a timestamped session header, wraps System.out
 * and System.err in LogFilter, and prints version, registration, platform and hardware details.
 * filterLog rewrites that file so that only sessions started within THRESHOLD_TIME are kept.
 * uploadSessionLog zips the current log and posts it as a multipart form to the report URL, and
 * canUploadSessionLog probes that URL in the background. All state is static, so initialize must
 * run first; until it does, filterLog and uploadSessionLog find no file and return without doing
 * anything.
 */
package com.t4l.io;

import com.t4l.OSTricks;
import com.t4l.SystemConfiguration;
import com.t4l.debug.BuildInfo;
import com.t4l.debug.Debugger;
import com.t4l.error.ErrorManager;
import com.t4l.job.Job;
import com.t4l.job.JobManager;
import com.t4l.job.SleepJob;
import com.t4l.net.AuthenticatingURL;
import com.t4l.net.HttpClientFactory;
import com.t4l.registrar.TrialPeriodRegistrar;
import com.t4l.swing.MessageDialog;
import com.t4l.window.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * SessionManager tracks the output to System.out and System.err for the current
 * session, and saves it to a log file.
 */
public final class SessionManager {

  /**
   * Age limit for sessions kept by filterLog, in milliseconds: 1000*60*60*24*7 = 604,800,000, or
   * seven days. The product still fits in an int before it is widened to long.
   */
  public static long THRESHOLD_TIME = 1000 * 60 * 60 * 24 * 7;

  /**
   * The chosen log file, set only by the private initialize; it stays null until then, which
   * uploadSessionLog and filterLog test for.
   */
  private static File file;
  /**
   * Writer for the log file, created in the private initialize. filterLog synchronizes on it to
   * change its logging frequency.
   */
  protected static FileLogger logger;
  private static String SESSION_NAME = "Untitled";
  /**
   * Stays -1 until initialize stores the application version.
   */
  private static float SESSION_VERSION = -1;
  private static String SESSION_REGCODE = null;
  /**
   * Falls back to 1.3 when the version string cannot be parsed, which makes usingJava14OrHigher
   * false.
   */
  private static float javaVersion = 1.3f;
  /**
   * Decides whether filterLog may skip ahead to the tail of a large log.
   */
  public static boolean usingJava14OrHigher;
  static {
    // Keeps only the digits and the first decimal point. For example, "1.4.2_03" becomes "1.4203",
    // which parses to about 1.42 and passes the 1.39 test, while "1.3.1" becomes "1.31" and fails
    // it.
    String versionString = SystemConfiguration.getJavaVersionString();
    StringBuffer digits = new StringBuffer();
    boolean hitDecimal = false;
    for (int i = 0; i < versionString.length(); i++) {
      char c = versionString.charAt(i);
      if (Character.isDigit(c)) {
        digits.append(c);
      }
      else if ((c == '.') && (!hitDecimal == true)) {
        digits.append(c);
        hitDecimal = true;
      }
    }
    try {
      javaVersion = Float.parseFloat(digits.toString());
    }
    catch (Exception e) {
    }

    usingJava14OrHigher = javaVersion > 1.39f;
  }

  public static File getFile() {
    return file;
  }

  /**
   * Returns the first location that passes suitableFile, trying in order: the "log.dir" default
   * property, the user's Logs folder, the current directory, the roaming preferences folder, and a
   * temp file. If every choice fails, it shows an error dialog and exits the process.
   */
  protected static File getLogLocation(String filename) {
    // Appends ".txt" only when it is missing, so both "App Session Log" and "App Session Log.txt"
    // give the same name.
    if (!filename.endsWith(".txt")) {
      filename = filename + ".txt";
    }

    try { // go with user defined location
      String path;
      // A configured directory that cannot be created or written is reported in an error dialog,
      // and the search then falls through to the other locations.
      if (SystemConfiguration.getDefaultProperty("log.dir") != null) {
        path = SystemConfiguration.getDefaultProperty("log.dir");
        if (!path.endsWith(File.separator)) {
          path += File.separator;
        }
        path += filename;
        System.out.println("Session log path set to \"" + path + "\"");
        File candidate = new File(path);
        if (!candidate.exists()) {
          File parent = candidate.getParentFile();
          if (!parent.exists()) {
            if (!parent.mkdirs()) {
              throw new IOException(
                  "The INI file indicated that the \"" + filename + "\" should be written at \"" + path + "\", but that path cannot be created.");
            }
          }
        }
        if (!suitableFile(candidate)) {
          throw new IOException(
              "The INI file indicated that the \"" + filename + "\" should be written at \"" + path + "\", but that file cannot be created/modified.");
        }
        return candidate;
      }
    }
    catch (IOException e) {
      ErrorManager.showErrorDialog(e.getMessage());
    }

    try { // go with the user's Logs folder
      String path;
      // On a Mac the log goes in ~/Library/Logs; elsewhere it goes in a Logs folder directly under
      // the home directory.
      if (OSTricks.usingMac) {
        path = SystemConfiguration.getUserHomePath();
        if (!path.endsWith(File.separator)) {
          path += File.separator;
        }
        path += "Library" + File.separator + "Logs";
      }
      else {   // make a Logs subdirectory
        path = SystemConfiguration.getUserHomePath() + File.separator + "Logs";
      }
      File logsFolder = new File(path);
      if (!logsFolder.exists()) {
        if (!logsFolder.mkdirs()) {
          throw new IOException("The path \"" + path + "\" could not be created.");
        }
      }
      if (!path.endsWith(File.separator)) {
        path += File.separator;
      }
      path += filename;
      File candidate = new File(path);
      if (suitableFile(candidate)) {
        return candidate;
      }
      else {
        System.err.println("Could not write session log at \"" + path + "\"");
      }
    }
    catch (Exception e) {
      ErrorManager.println(e);
    }

    // Go with the CWD
    String path = MiscFile.getCurrentDirectory() + filename;
    // MiscFile.getCurrentDirectory is concatenated without a separator, so its result must already
    // end with one.
    File candidate = new File(path);
    if (suitableFile(candidate)) {
      return candidate;
    }
    else {
      System.err.println("Could not write session log at \"" + path + "\"");
    }

    // if we can't use the CWD, try the "roaming preferences folder"
    candidate = new File(SystemConfiguration.roamingPreferencesFolder, filename);
    if (suitableFile(candidate)) {
      return candidate;
    }
    else {
      System.err.println("Could not write session log at \"" + SystemConfiguration.roamingPreferencesFolder + "\"");
    }

    // try temp file as a fall back.
    try {
      // The temp file is deleted when the JVM exits, so a log kept here lasts only for this run.
      candidate = File.createTempFile("session log", ".txt");
      candidate.deleteOnExit();
      if (suitableFile(candidate)) {
        return candidate;
      }
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    // error, fall through and exit
    MessageDialog.showErrorDialog(null, "An error occurred while creating a " +
                                  "temporary file.  This program needs to be " +
                                  "able to read and write temporary files.");
    // Exits the process; the return below is there only to satisfy the compiler.
    System.exit(1);
    return null;

  }

  /**
   * Initializes the session manager with the default session log file name.
   */
  public static boolean initialize(String applicationName, float applicationVersion,
                                   boolean emptyLogFile) {
    // store the application name
    SESSION_NAME = applicationName;
    // The name and version stored here also feed the log header, the User-Agent and the upload
    // form fields.
    SESSION_VERSION = applicationVersion;
    long start = System.currentTimeMillis();
    // The log name is derived from the application name, for example "Editor" gives "Editor
    // Session Log.txt".
    File acceptableFile = getLogLocation(SESSION_NAME + " Session Log");
    long test1 = System.currentTimeMillis() - start;
    start = System.currentTimeMillis();
    if (acceptableFile == null) {
      return false;
    }
    SessionManager.initialize(acceptableFile, emptyLogFile);

    long test2 = System.currentTimeMillis() - start;
    start = System.currentTimeMillis();
    // Registration codes are looked up by major version, so 2.7 and 2.0 both use major version 2.
    int majorVersion = (int)Math.floor(applicationVersion);
    SESSION_REGCODE = TrialPeriodRegistrar.getCode(applicationName,
                                                   majorVersion, true);
    long test2b = System.currentTimeMillis() - start;
    start = System.currentTimeMillis();
    if ( (BuildInfo.buildDate != null) &&
        (BuildInfo.buildNumber != null)) {
      System.out.println("Application Version: " + SESSION_VERSION + " Build Date: " +
                         BuildInfo.buildDate + " Build Number: " +
                         BuildInfo.buildNumber);
    }
    else {
      System.out.println("Application Version: " + SESSION_VERSION);
    }

    // Masks all but the last four characters, so "ABCDEFGH" is logged as "****EFGH" and a code of
    // four or fewer characters as just "****".
    if (SESSION_REGCODE != null) {
      // only the last characters of the code go to the log
      String maskedCode = SESSION_REGCODE.length() > 4
          ? "****" + SESSION_REGCODE.substring(SESSION_REGCODE.length() - 4)
          : "****";
      System.out.println("Registration Code: " + maskedCode);
    }
    long test3 = System.currentTimeMillis() - start;
    start = System.currentTimeMillis();

    System.out.println("Java Version: " +
                       SystemConfiguration.getJavaVersionString() +
                       " OS Name: " + "\"" +
                       OSTricks.getOSNameString() + " " +
                       OSTricks.getOSVersionString() + "\"");
    long test4 = System.currentTimeMillis() - start;
    start = System.currentTimeMillis();


    System.out.println("Hardware: " + OSTricks.hwInfo());
    long test5 = System.currentTimeMillis() - start;

    SystemConfiguration.makeDefaultProperties(System.out);

    if (Debugger.isDebugging()) {
      System.out.println("SessionManager Startup times:");
      System.out.println("  getLogLocation: " + test1 + "ms");
      System.out.println("  initialize: " + test2 + "ms");
      System.out.println("  app version: " + test3 + "ms");
      System.out.println("  app reg: " + test2b + "ms");
      System.out.println("  java version: " + test4 + "ms");
      System.out.println("  hwInfo: " + test5 + "ms");
    }

    // Builds a User-Agent of the form "Editor/2.5(123; Java/1.6.0; Windows XP 5.1)". The build
    // number segment is left out when it is unknown.
    StringBuffer userAgent = new StringBuffer();
    userAgent.append(SESSION_NAME);
    userAgent.append("/");
    userAgent.append(SESSION_VERSION);
    userAgent.append("(");
    if (BuildInfo.buildNumber != null){
      userAgent.append(BuildInfo.buildNumber);
      userAgent.append("; ");
    }
    userAgent.append("Java/");
    userAgent.append(SystemConfiguration.getJavaVersionString());
    userAgent.append("; ");
    userAgent.append(OSTricks.getOSNameString());
    userAgent.append(" ");
    userAgent.append(OSTricks.getOSVersionString());
    userAgent.append(")");
    // The standard HttpURLConnection reads the "http.agent" system property to fill its User-Agent
    // header.
    System.setProperty("http.agent", userAgent.toString());

    return true;
  }

  /**
   * Keeps only sessions that started within the last THRESHOLD_TIME.
   */
  public static void filterLog() {
    filterLog(getFile(), System.currentTimeMillis() - THRESHOLD_TIME);
  }

  /**
   * Moves the log aside to a unique file, recreates it empty, then copies back every line from the
   * first session header whose timestamp is later than time. The header must look like "Session
   * Log for: ... (millis)", the format the private initialize writes. On any failure the log is
   * deleted and recreated empty.
   */
  private static void filterLog(File logFile, long time) {
    if (logFile == null || !logFile.exists()) {
      return;
    }
    // Sets the logger's frequency to Integer.MAX_VALUE for the duration of the rewrite; the
    // finally block restores it to 1.
    synchronized (logger) {
      logger.setLoggingFrequency(Integer.MAX_VALUE);
    }

    InputStream in = null;
    FileOutputStream out = null;
    File moved = null;
    try {
      // move log to new file
      moved = MiscIO.getUniqueFile(logFile);
      // If the rename fails, nothing has been changed yet, and the catch block still recreates the
      // log file.
      boolean renamed = logFile.renameTo(moved);
      if (!renamed) {
        throw new RuntimeException(
            "Failed to filter the log, because the original file could not be " +
            "renamed.");
      }
      // open new log file
      logFile.createNewFile();
      out = new FileOutputStream(logFile);

      // open the old log file
      in = new FileInputStream(moved);

      // limit size of read to a fixed number.
      long byteSize = 512 * 1024;
      // If using java 1.4 or higher then, try to skip to the last part of the file.
      if (moved.length() > byteSize && usingJava14OrHigher) {
        // Reads at most the last 512 KB of a large log, and only on Java 1.4 or higher. The skip
        // can land in the middle of a line.
        in.skip(moved.length() - byteSize);
      }

      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String line = br.readLine();
      boolean relayingOutput = false;
      String header = "";

      // Once relayingOutput turns on, it never turns off, so every later line is copied whatever
      // its date.
      while (line != null) {
        // if not on, check for date and set on if desired
        if (!relayingOutput) {
          // Takes the text between the last "(" and the closing ")" as epoch milliseconds. With a
          // cutoff of 2000, a header ending in "(1500)" is skipped and one ending in "(2500)"
          // starts the copy. A timestamp that does not parse leaves relaying off.
          if (line.indexOf("Session Log for:") != -1 &&
              line.endsWith(")") && line.indexOf("(") != -1) {
            String timeText =
                line.substring( (line.lastIndexOf("(") + 1),
                               line.length() - 1);
            try {
              long t = Long.parseLong(timeText);
              if (t > time) {
                line =
                    "***********************************\n" +
                    line;
                relayingOutput = true;
              }
            }
            catch (Exception e) {
            }
          }
          else if (line.indexOf("#####") != -1) {
            // A line ending in thirty '#' characters extends the pending block, while any other
            // "#####" line starts a new block. Lines that follow are then added to it, so a banner
            // printed before a session header is kept together with that session.
            if (line.endsWith("##############################")) {
              header += line + "\r\n";
            }
            else {
              header = line + "\r\n";
            }
          }
          else if (header.length() > 0) {
            header += line + "\r\n";
          }
        }

        // Lines are rewritten with CRLF endings whatever their original line ending.
        line += "\r\n";

        //write line to file if proper date
        if (relayingOutput) {
          // Any pending "#####" block is written once, just before the first copied line, and then
          // cleared.
          if (header.length() > 0) {
            out.write(header.getBytes());
            header = "";
          }
          out.write(line.getBytes());
        }
        // read next line
        line = br.readLine();
      }
      // Closing the streams here lets the old copy be deleted; the finally block closes them again
      // and ignores any errors.
      in.close();
      out.close();
      moved.delete();
    }
    // if an error occurs, recreate the log file.
    catch (Throwable t) {
      ErrorManager.println(t);
      try {
        logFile.delete();
        logFile.createNewFile();
      }
      catch (IOException e) {
      }
    }
    finally {
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e) {
      }
      try {
        if (out != null) {
          out.close();
        }
      }
      catch (Exception e) {
      }
      try {
        if (moved != null) {
          moved.delete();
        }
      }
      catch (Exception e) {
      }
      // Restores the logger's frequency to 1, even when the filtering failed.
      synchronized (logger) {
        logger.setLoggingFrequency(1);
      }
    }

  }

  /**
   * Tests a file by creating it if needed and checking that it is readable and writable. It then
   * appends "\n\r" and confirms that the length grew. Each successful probe leaves those two bytes
   * in the file, and any exception counts as unsuitable.
   */
  private static boolean suitableFile(File f) {
    try {
      f.createNewFile();
      if (!f.canWrite()) {
        return false;
      }
      if (!f.canRead()) {
        return false;
      }
      long oldFileSize = f.length();
      FileOutputStream out =
          new FileOutputStream(f.getAbsolutePath(), true);
      out.write("\n\r".getBytes());
      out.close();
      if (oldFileSize != f.length()) {
        return true;
      }
      else {
        return false;
      }

    }
    catch (Exception e) {
      ErrorManager.println(e);
      return false;
    }

  }

  /**
   * Lower-cased messages already printed by printOnce; the list only grows.
   */
  private static Vector printedData;

  /**
   * Prints s and returns true the first time a case-insensitive match is seen. Later calls with,
   * for example, "Hello" then "HELLO" print nothing and return false.
   */
  public static boolean printOnce(String s) {
    if (printedData == null) {
      printedData = new Vector();
    }
    String key = s.toLowerCase();
    if (printedData.contains(key)) {
      return false;
    }
    printedData.add(key);
    System.out.println(s);
    return true;
  }

  /**
   * Opens the logger on logFile and writes the session header that filterLog later parses. It then
   * wraps the standard streams, optionally queues filterLog, and starts the upload probe.
   */
  private static void initialize(File logFile, boolean emptyLogFile) {

    long start = System.currentTimeMillis();
    if (logFile == null) {
      throw new NullPointerException("The log file was null.");
    }
    if (logFile != null) {
      SessionManager.file = logFile;
      try {
        // A failure while opening the logger is only printed to the stack trace. The canWrite
        // check below still throws if the file is not writable.
        logger = new FileLogger(file, false, 1);
        file.createNewFile();
        Date d = new Date();
        logger.println(
            "\n*****************************************\n" +
            "Session Log for: " + d.toString() + " (" + d.getTime() + ")");
        logger.println("Log Location: " + file.getAbsolutePath());
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      if (!file.canWrite()) {
        throw new RuntimeException(
            "The log file \"" + file.getAbsolutePath() +
            "\" cannot be written to.  There will be no log for this session.");
      }
    }
    long t1 = System.currentTimeMillis() - start;
    start = System.currentTimeMillis();
    boolean changed = false;
    // The instanceof checks keep repeated calls from wrapping a stream twice.
    // ErrorManager.initialize runs only when at least one of the streams was newly replaced.
    if (! (System.out instanceof LogFilter)) {
      System.setOut(new LogFilter(System.out));
      changed = true;
    }
    long t2 = System.currentTimeMillis() - start;

    start = System.currentTimeMillis();
    if (! (System.err instanceof LogFilter)) {
      System.setErr(new LogFilter(System.err));
      changed = true;
    }
    long t3 = System.currentTimeMillis() - start;

    start = System.currentTimeMillis();
    if (changed) {
      ErrorManager.initialize();
    }
    long t4 = System.currentTimeMillis() - start;

    start = System.currentTimeMillis();
    // When emptyLogFile is true, filterLog runs on the initializer job queue after a 3000 ms
    // SleepJob queued ahead of it. Another 3000 ms SleepJob is added to the background queue.
    if (emptyLogFile) {
      JobManager.background.addJob(new SleepJob(3000));
      JobManager.initializer.addJob(new SleepJob(3000));
      JobManager.initializer.addJob(new Job() {
        public void run() {
          filterLog();
        }

        public int getPriority() {
          return 0;
        }
      });

    }
    long t5 = System.currentTimeMillis() - start;
    start = System.currentTimeMillis();
    // Starts the background reachability probe early, so its result is cached before any upload is
    // attempted.
    canUploadSessionLog();
    long t6 = System.currentTimeMillis() - start;
    if (Debugger.isDebugging()) {
      System.out.println("SessionManager.initialize:" + t1 + " " + t2 + " " + t3 + " " +
      t4 + " " + t5 + " " +t6);
    }
  }

  /**
   * Endpoint used both for the reachability probe and for log uploads.
   */
  private static String bugReport = "http://reports.example/logs/log_report.php";
  /**
   * Attempts to upload the session logto the server for review
   *
   * @param type String - the type of error, ex."Exception/Error"
   * @param message String - the error message
   * @param blocking boolean - wait till the error report has been sent - call false from EDT!
   */
  public static void uploadSessionLog(final String type,
                                      final String message,
                                      boolean blocking) {
    // All work happens in this Runnable; any failure is passed to ErrorManager.println and is not
    // returned to the caller.
    Runnable r = new Runnable() {
      public void run() {
        long start = System.currentTimeMillis();
        // Does nothing before initialize has chosen a log file.
        if (file == null) return;
        // Saves the log through the logger before the file is read, so the zip includes recent
        // output.
        logger.saveLog();
        try {
          String platform = OSTricks.getOSName();
          String jre = SystemConfiguration.getJavaVersionString();
          String application = SESSION_NAME;
          // The version field becomes, for example, "2.5b123" when a build number is known, and
          // "2.5" when it is not.
          String version = SESSION_VERSION + "";
          if (BuildInfo.buildNumber != null){
            version += "b" + BuildInfo.buildNumber;
          }
          // The log is compressed into a single zip entry named after the log file, using DEFLATED
          // at the best compression level.
          File zipLog = FileManager.createTempFile(null, "session_log",
              "zip", true);
          FileOutputStream fos = new FileOutputStream(zipLog);
          FileInputStream fis = new FileInputStream(file);
          // Create a buffer for reading the files
          byte[] buf = new byte[1024];
          // Create the ZIP file
          ZipOutputStream zop = new ZipOutputStream(fos);
          zop.setMethod(ZipOutputStream.DEFLATED);
          zop.setLevel(Deflater.BEST_COMPRESSION);
          zop.putNextEntry(new ZipEntry(file.getName()));
          int len;
          while ((len = fis.read(buf)) > 0) {
            zop.write(buf, 0, len);
          }
          zop.closeEntry();
          zop.finish();
          fos.close();
          try {
            fis.close();
          }
          catch (Exception ex) {}

          HttpClient httpClient = HttpClientFactory.getClient();
          PostMethod bugPost = new PostMethod(bugReport);

          // Form fields sent to the report endpoint, with the zipped log as the "session_log" file
          // part.
          Part[] parts = {
              new StringPart("application", application),
              new StringPart("version", version),
              new StringPart("platform", platform),
              new StringPart("jre", jre),
              new StringPart("err_type", type),
              new StringPart("message", message),
              new FilePart("session_log", zipLog)
          };
          bugPost.setRequestEntity(new MultipartRequestEntity(parts,
              bugPost.getParams()));

          // The status is shown only in the debug dialog; the response body is always printed to
          // the log.
          int status = httpClient.executeMethod(bugPost);
          // Read the response body.
          BufferedReader in = new BufferedReader(
              new InputStreamReader(bugPost.getResponseBodyAsStream()));
          StringBuffer buffer = new StringBuffer();
          String line = "";
          while ( (line = in.readLine()) != null) {
            buffer.append(line);
          }
          System.out.println(buffer.toString());
          // Release current connection to the connection pool
          // once you are done
          bugPost.releaseConnection();

          System.out.println("Session Upload Completed: " + (System.
              currentTimeMillis() - start) + "ms");
          if (Debugger.isDebugging()){
            MessageDialog.showDialog(WindowManager.getForemost(),
                                     "Server Response",
                                     MessageDialog.INFORMATION_ICON,
                                     "Response :" + status,
                                     buffer.toString(),
                                     new String[] {
                                     "OK"}, null, null, null, true);
          }

        }
        catch (Throwable t) {
          ErrorManager.println(t);
        }

      }
    };
    // When blocking, the upload runs on the caller's thread; otherwise it runs on a new thread
    // named "Uploading Session Log" and the method returns at once.
    if (blocking) {
      r.run();
    }
    else {
      Thread t = new Thread(r, "Uploading Session Log");
      t.start();
    }
  }

  /**
   * Set once a probe finishes, whether it succeeded or not.
   */
  private static boolean uslTested = false;
  /**
   * Becomes true only when the probe got an HTTP 200 from the report URL.
   */
  private static boolean canUSL = false;
  /**
   * Returns the cached probe result once a probe has finished. Until then, each call starts a new
   * probe thread and returns true without waiting.
   */
  public static boolean canUploadSessionLog(){
    if (uslTested) return canUSL;
    Runnable r = new Runnable(){
      public void run(){
        try {
          AuthenticatingURL url = new AuthenticatingURL(bugReport);
          url.connect();
          // Any status other than 200 is turned into an exception, so canUSL stays false. The
          // error is printed only while debugging.
          if (url.getStatus() != HttpURLConnection.HTTP_OK){
            throw new IOException("Bug Reporter Error:" + url.toString()
                                  + " Status: " + url.getStatus());
          }
          url.disconnect();
          canUSL = true;
        }
        catch (Throwable t){
          if (Debugger.isDebugging()){
            ErrorManager.println(t);
          }
        }
        finally {
          uslTested = true;
        }
      }
    };
    Thread t = new Thread(r, "Testing Session Upload Ablility");
    t.start();
    return true;
  }
}
