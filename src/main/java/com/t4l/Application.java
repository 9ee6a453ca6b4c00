/*
 * Holds process-wide application identity and startup support: the first name and version
 * registered through setApplication, checks of Java version, OS, screen, RAM and CPU against
 * minimums, and one-time Swing look-and-feel setup. The requirement checks log details to standard
 * error, then raise a warning, error or reportable-error dialog through StartupDialogManager, and
 * some variants end the process with exit code 1. setLookAndFeel chooses a platform look and feel,
 * adjusts UI defaults, and wires the roaming talking preferences to the default TalkingInterface.
 * StubApplication lets a host register a name and initialize the shared managers without its own
 * subclass.
 */
package com.t4l;

import com.t4l.animation.MovieUtilities;
import com.t4l.audio.tts.TalkingInterface;
import com.t4l.awt.MiscAWT;
import com.t4l.debug.Debugger;
import com.t4l.error.ErrorManager;
import com.t4l.image.ImageUtilities;
import com.t4l.io.SessionManager;
import com.t4l.plaf.PrefToolTipUI;
import com.t4l.prefs.PreferenceManager;
import com.t4l.qt.QTMiddleMan;
import com.t4l.swing.MessageDialog;
import com.t4l.swing.StartupDialogManager;
import com.t4l.util.Strings;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicToolBarUI;

public abstract class Application {

  /**
   * Captured once, when the class is loaded, so it marks the first use of Application rather than
   * the moment main starts.
   */
  public static long applicationStartTime = System.currentTimeMillis();

  private static final String UNKNOWN_APPLICATION_NAME = "UNKNOWN_APPLICATION";
  private static final float UNKNOWN_APPLICATION_VERSION = 0;

  public static boolean SPLASH_SCREEN_CENTER_TEXT = false;
  public static int SPLASH_SCREEN_TEXT_LEFT_INSET = 6;

  public static GridBagConstraints ABOUT_DIALOG_BODY_TEXT_CONSTRAINTS;
  public static GridBagConstraints ABOUT_DIALOG_LINK_CONSTRAINTS;

  private static String applicationName;
  private static float applicationVersion;
  
  /**
   * Computed once at class load from the default toolkit's screen size; either limit is enough, so
   * a 1024x600 screen counts as low resolution because its height is 600 or less.
   */
  public static boolean LOW_RESOLUTION_MODE = Toolkit.getDefaultToolkit().getScreenSize().width <= 800 || Toolkit.getDefaultToolkit().getScreenSize().height <= 600;
  
  /**
   * Until setApplication has run, the name stays null and the placeholder name is returned.
   */
  public static String getApplicationName() { 
    if (applicationName != null) {
      return applicationName;
    }
    return UNKNOWN_APPLICATION_NAME; 
  }
  
  public static float getApplicationVersion() { 
    // The name, not the version, shows whether setApplication has run, since any float including 0
    // is a valid registered version.
    if (applicationName != null) {
      return applicationVersion;
    }
    return UNKNOWN_APPLICATION_VERSION; 
  }
  
  /**
   * Drops the fraction, so a registered 2.37 yields 2.0.
   */
  public static float getApplicationMajorVersion() { 
    if (applicationName != null) {
      return (float)Math.floor(applicationVersion);
    }
    return UNKNOWN_APPLICATION_VERSION; 
  }
  
  public static float getApplicationMinorVersion() {
    if (applicationName != null) {
      // Keeps one decimal place by truncation, not rounding: 2.37 gives floor(23.7) = 23, then 23
      // / 10 = 2.3.
      return (float) (Math.floor(applicationVersion * 10f) / 10);
    }
    return UNKNOWN_APPLICATION_VERSION; 
  }
  
  /**
   * Only the first call takes effect; later calls with another name or version are ignored, so
   * registration cannot be overwritten.
   */
  protected static void setApplication(String appName, float appVersion) {
    if (applicationName == null) {
      applicationName = appName;
      applicationVersion = appVersion;
    }
  }
  
  /**
   * Shows the warning only when QTMiddleMan reports QuickTime for Java as not working; the message
   * comes from the caller.
   */
  public static void checkQTJava(final Frame frame, final String msg) {
    if (!QTMiddleMan.isQTJavaWorking()) {
      StartupDialogManager.runDialog(new Runnable() {
        public void run() {
          MessageDialog.showWarningDialog(frame, msg, "qterror");
        }
      });
    }
  }
  
  protected static void checkMinimumRequirements(float requiredJavaVersion, int minMacOS, int minWinOS, String appName)
  {
    float currentJavaVersion = SystemConfiguration.getJavaVersion();
    // A Java version below the requirement is fatal: the reportable error is queued and then the
    // process exits with status 1.
    if (currentJavaVersion < requiredJavaVersion) {
      System.err.println("Java Version Error: " + currentJavaVersion + "<" + requiredJavaVersion);
      String msg = Strings.getDefaultStrings().get("APPLICATION_JAVA_VERSION_ERROR", currentJavaVersion + "", appName, requiredJavaVersion + "");
      String title = Strings.getDefaultStrings().get("APPLICATION_ERROR_TITLE", appName);
      showReportableError(null, msg, title);
      System.exit(1);
    }
    
    int os = OSTricks.getOS();
    // An unknown OS (-1) becomes Integer.MAX_VALUE so it is never below any minimum and passes the
    // check.
    if (os == -1) { os = Integer.MAX_VALUE; }
    int min;
    if (OSTricks.usingMac) {
      min = minMacOS;
    }
    else if (OSTricks.usingWindows) {
      min = minWinOS;
    }
    else { return; }
    // A minimum of -1 means the platform has no OS requirement; platforms other than Mac and
    // Windows are not checked at all.
    if (min == -1) { return; }
    
    if (os < min) {
      if (os == Integer.MAX_VALUE) {
        System.err.println("Current OS: Unknown");
      } else {
        System.err.println("Current OS: "+OSTricks.getOSName(os));
      }
      String requiredOSName = OSTricks.getOSName(min);
      System.err.println("Required OS: "+requiredOSName);
      String msg = Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_WARNING", appName);
      msg += "\n" + Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_OS", requiredOSName);
      msg += "\n\n" + Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_WARNING_MSG");
      String title = Strings.getDefaultStrings().get("APPLICATION_WARNING_TITLE", appName);
      // The OS shortfall is only a warning, and it carries a do-not-show-again key, so it never
      // stops startup.
      showWarning(null, msg, title, "minimumOSVersion.warning");
    }
  }
  
  public static boolean checkMinimumRequirements(Frame host, Dimension requiredScreenSize, String appName, boolean exit, boolean makeWarningOptional, boolean checkDockSize)
  { 
    // In low-resolution mode the method returns false at once, before any comparison, so no
    // screen-size or dock warning is shown.
    if (LOW_RESOLUTION_MODE) { return false; }
    
    boolean returnValue = false;
    boolean showedWarningAlready = false;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The screen fails if either dimension is short; the return value is true only for this case,
    // whether the caller chose to exit or just to warn.
    if (screenSize.width < requiredScreenSize.width || screenSize.height < requiredScreenSize.height)
    { 
      System.err.println("Current screen size: "+screenSize.width+"x"+screenSize.height);
      System.err.println("Required screen size: "+requiredScreenSize.width+"x"+requiredScreenSize.height);
      
      if (exit) {
        String msg = Strings.getDefaultStrings().get("APPLICATION_DISPLAY_SIZE_ERROR", new String[] {
          screenSize.width+"", screenSize.height+"", appName, requiredScreenSize.width+"", requiredScreenSize.height+""   
        });
        String title = Strings.getDefaultStrings().get("APPLICATION_ERROR_TITLE", appName);
        showError(null, msg, title);
        System.exit(1);
      }
      else {
        String msg = Strings.getDefaultStrings().get("APPLICATION_DISPLAY_SIZE_WARNING", new String[] {
          screenSize.width+"", screenSize.height+"", appName, requiredScreenSize.width+"", requiredScreenSize.height+""   
        });
        String title = Strings.getDefaultStrings().get("APPLICATION_WARNING_TITLE", appName);
        // With makeWarningOptional the warning carries a do-not-show-again key; otherwise a null
        // key is passed.
        if (makeWarningOptional) {
          showWarning(host, msg, title, "minimumScreenSize.warning");
        }
        else {
          showWarning(host, msg, title, null);
        }
        showedWarningAlready = true;
      }
      returnValue = true;
    }
    
    try {
      Insets i = OSTricks.getScreenInsets();
      // Usable height is the screen height minus the top and bottom screen insets, such as a menu
      // bar and dock.
      int realHeight = (screenSize.height - i.top - i.bottom);
      // Allows 110 pixels of slack: with a required height of 768, the dock warning appears only
      // when usable height drops below 658, for example a 800-pixel screen with insets of 22 and
      // 150 leaves 628. It is limited to Mac, to callers that ask for it, and to cases where no
      // size warning was shown.
      if ( (realHeight < (requiredScreenSize.height - 110))
           && !showedWarningAlready && checkDockSize && OSTricks.usingMac) {
        System.err.println("Monitor Size Warning: " + screenSize + " insets = " + i + " Required Size = " + requiredScreenSize);
        String msg = Strings.getDefaultStrings().get("APPLICATION_DISPLAY_SIZE_WARNING_DOCK", screenSize.height+"", realHeight+"", appName);
        String title = Strings.getDefaultStrings().get("APPLICATION_WARNING_TITLE", appName);
        showWarning(host, msg, title, "monitor.height.warning");
      }
    } catch (Throwable t) {
      //ignore
    }
    
    return returnValue;
  }
  
  /**
   * Each array holds the minimum RAM in MB at index 0 and the minimum CPU speed in MHz at index 1,
   * as the log lines show; the Mac or Windows array is chosen by the running platform.
   */
  public static void checkMinimumRequirements(int[] mac, int[] win, String appName, boolean exit) {
    int[] required;
    if (OSTricks.usingMac) {
      required = mac;
    }
    else if (OSTricks.usingWindows) {
      required = win;
    }
    else { 
      // On an unsupported platform an error and exit happen only when exit is true; otherwise the
      // RAM and CPU checks are skipped entirely.
      if (exit) {
        String msg = Strings.getDefaultStrings().get("APPLICATION_UNSUPPORTED_PLATFORM_ERROR", appName, OSTricks.getOSNameString());
        String title = Strings.getDefaultStrings().get("APPLICATION_ERROR_TITLE", appName);
        showError(null, msg, title);
        System.exit(1);
      }
      return; 
    }
    
    int ram = OSTricks.getRAM(); // in MB
    int cpu = OSTricks.getCPU();
    // Unknown RAM or CPU (-1) becomes Integer.MAX_VALUE, so an undetectable value never fails the
    // comparison and logs as Unknown.
    if (ram == -1) { ram = Integer.MAX_VALUE; }
    if (cpu == -1) { cpu = Integer.MAX_VALUE; }
    
    if ((ram != -1 && ram < required[0]) || (cpu != -1 && cpu < required[1]))
    { 
      System.err.println("Minimum required RAM: "+required[0]+" MB");
      System.err.println("Minimum required CPU: "+required[1]+" MHz");
      
      if (ram != -1) {
        if (ram == Integer.MAX_VALUE) {
          System.err.println("Current RAM: Unknown");
        } else {
          System.err.println("Current RAM: "+ram+" MB");
        }
      }
      if (cpu != -1) {
        if (cpu == Integer.MAX_VALUE) {
          System.err.println("Current CPU: Unknown");
        } else {
          System.err.println("Current CPU: "+cpu+" MHz");
        }
      }
      
      // With exit the shortfall is fatal and uses a plain error dialog; without it the user gets a
      // warning that can be suppressed by its key.
      if (exit) {
        String msg = Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_ERROR", appName);
        msg += "\n\n" + Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_MEMORY", required[0]);
        msg += "\n" + Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_PROCESSOR", required[1]);
        
        String title = Strings.getDefaultStrings().get("APPLICATION_ERROR_TITLE", appName);
        showError(null, msg, title);
        System.exit(1);
      }
      else {
        String msg = Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_WARNING", appName);
        msg += "\n\n" + Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_MEMORY", required[0]);
        msg += "\n" + Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_PROCESSOR", required[1]);
        msg += "\n\n" + Strings.getDefaultStrings().get("APPLICATION_MIN_REQUIREMENTS_WARNING_MSG");
        String title = Strings.getDefaultStrings().get("APPLICATION_WARNING_TITLE", appName);
        showWarning(null, msg, title, "minimumRequirements.warning");
      }
    }
  }
  
  /**
   * Display a warning dialog.  If frame is null, a dummy frame is used for the
   * dialog host.
   * @param message
   * @param errorTitle
   */
  public static void showWarning(final Frame frame, final String message, final String errorTitle, final String doNotShowAgainKey) {
    // The dialog is handed to StartupDialogManager with false as its first argument. A fresh Frame
    // carrying the shared icon stands in when no host is given, so the dialog still has an owner
    // and icon.
    StartupDialogManager.runDialog(false, new Runnable() {
      public void run() {
        Frame dialogFrame = frame;
        if (dialogFrame == null) {
          dialogFrame = new Frame();
          dialogFrame.setIconImage(Tech4Learning.frameIconImage);
        }
        String[] buttons = {"OK"};
        // The do-not-show-again key is passed through to MessageDialog; callers pass null when the
        // warning must not be suppressible.
        MessageDialog.showDialog(dialogFrame,
                                 errorTitle,
                                 MessageDialog.WARNING_ICON,
                                 message,
                                 null,
                                 buttons,
                                 null,
                                 null,
                                 doNotShowAgainKey,
                                 true,
                                 false);
        
      }
    });
  }
  
  /**
   * Display an error dialog.  If frame is null, a dummy frame is used for the
   * dialog host.
   * @param errorMessage
   * @param errorTitle
   */
  public static void showError(final Frame frame, final String errorMessage, final String errorTitle) {
    StartupDialogManager.runDialog(false, new Runnable() {
      public void run() {
        Frame dialogFrame = frame;
        if (dialogFrame == null) {
          dialogFrame = new Frame();
          dialogFrame.setIconImage(Tech4Learning.frameIconImage);
        }
        // The single button uses the localized OK label rather than a fixed English string like
        // the one in showWarning.
        String[] buttons = {Strings.getDefaultStrings().get("APPLICATION_EMAIL_OK_BUTTON")};
        MessageDialog.showDialog(dialogFrame, 
                                 errorTitle,
                                 MessageDialog.ERROR_ICON,
                                 errorMessage,
                                 null,
                                 buttons,
                                 null,
                                 null,
                                 null,
                                 true,
                                 false);
        
      }
    });
  }
  
  /**
   * Display an error dialog with an option to e-mail tech support about it.
   * If frame is null, a dummy frame is used for the dialog host.
   */
  public static void showReportableError(final Frame frame, final String errorMessage, final String errorTitle) {
  
    StartupDialogManager.runDialog(false, new Runnable() {
      public void run() {
        Frame dialogFrame = frame;
        if (dialogFrame == null) {
          dialogFrame = new Frame();
          dialogFrame.setIconImage(Tech4Learning.frameIconImage);
        }
        String[] buttons = {Strings.getDefaultStrings().get("APPLICATION_EMAIL_TECHSUPPORT_BUTTON"), 
                            Strings.getDefaultStrings().get("APPLICATION_EMAIL_OK_BUTTON")};
        String dialogText = errorMessage + "\n\n" + Strings.getDefaultStrings().get("APPLICATION_EMAIL_TECHSUPPORT_MSG");
        // The returned index matches the buttons array: 0 is the tech-support button and 1 is OK.
        switch (MessageDialog.showDialog(dialogFrame, 
                                         errorTitle,
                                         MessageDialog.ERROR_ICON,
                                         dialogText,
                                         null,
                                         buttons,
                                         null,
                                         null,
                                         null,
                                         true,
                                         false))
        {
          case 0:
            // The mail body wraps the original message, without the appended tech-support hint,
            // between two localized paragraphs; the dialog title becomes the mail subject.
            String emailMessage = Strings.getDefaultStrings().get("APPLICATION_EMAIL_TECHSUPPORT_EMAIL_BODY1")
                + "\n\n" + errorMessage + "\n\n"
                + Strings.getDefaultStrings().get("APPLICATION_EMAIL_TECHSUPPORT_EMAIL_BODY2");
            OSTricks.openMailURL("support@helpdesk.example", errorTitle, emailMessage);
            break;
          case 1:
            // nothing
            break;
        }
        
      }
    });
  }
  
  /**
   * Set at the start of the first setLookAndFeel run on the event thread, so later calls do
   * nothing, even if the first attempt failed.
   */
  private static boolean isLookAndFeelSet = false;
  
  /**
   * Roaming preference keys read at setup and watched by the listener: talking on or off, and
   * which interface mode is used.
   */
  public static final String TALKING_KEY = "application.talking";
  public static final String TALKING_INTERFACE_KEY = "application.talking.interface";
  public static final String TALKING_INTERFACE_SELECTION_VALUE = "selection";
  public static final String TALKING_INTERFACE_EVERYTHING_VALUE = "everything";
  public static final String TALK_TOOLBAR_KEY = "application.talk.toolbar";
  
  /**
   * Must run on the event dispatch thread; from any other thread it re-invokes itself there,
   * passing true to MiscAWT.runInEventDispatchThread, and returns.
   */
  public static void setLookAndFeel() {
    if (!SwingUtilities.isEventDispatchThread()) {
      MiscAWT.runInEventDispatchThread(true, new Runnable() {
        public void run() {
          setLookAndFeel();
        }
      });
      return;
    }
    
    //one look and feel is enough
    if (isLookAndFeelSet) { 
      return; 
    }
    isLookAndFeelSet = true;
    
    boolean set = false;
    
    // On Mac a Quaqua failure is only printed and leaves set false, so the system look and feel
    // below is tried instead.
    if (OSTricks.usingMac) {
      // Make the Mac OS X look nice
      try {
        UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
        set = true;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    //Don't Use Quaqua on Linux
    if (OSTricks.usingLinux) {
      boolean testNimbus = false;
      if (Debugger.isDebugging()) {
        System.getProperty("java.version").indexOf("1.6.0_10");
      }
      
      try {
        if (!testNimbus) {
          // Substance is installed on Linux, but the toolbar UI is reset to the basic Swing one
          // right after.
          UIManager.setLookAndFeel("org.jvnet.substance.skin.SubstanceCremeLookAndFeel");
          UIManager.put("ToolBarUI", BasicToolBarUI.class.getName());
          set = true;
          try {
            // The Substance option is looked up by reflection and its failure swallowed, so a
            // missing class or field only skips this tweak.
            Class cls = Class.forName("org.jvnet.substance.SubstanceLookAndFeel");
            Field f = cls.getField("NO_EXTRA_ELEMENTS");
            UIManager.put(f.get(null), Boolean.TRUE);
          }
          catch (Throwable t) { }
        }
        // Runs on Linux even when the Substance setup above succeeded, replacing DejaVu Sans
        // defaults after the look and feel is installed.
        removeDejaVuFont();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    // Reached on Windows, on other platforms, or when the Mac or Linux attempt threw before
    // setting set.
    if (!set) {
      
      if (OSTricks.usingWindows) {
        // install MaskedShellFolderManager as the toolkit's shell folder manager
        try {
          // Creates an instance to load the class, then calls Toolkit's non-public
          // setDesktopProperty by reflection so the shell folder manager property names that
          // class; any failure only logs and continues.
          Class cls = Class.forName("com.t4l.win.MaskedShellFolderManager");
          cls.newInstance();
          
          Method m = Toolkit.class.getDeclaredMethod("setDesktopProperty", new Class[] { String.class, Object.class });
          m.setAccessible(true);
          m.invoke(Toolkit.getDefaultToolkit(), new Object[] { "Shell.shellFolderManager", cls });
          
          System.out.println("Initialized MaskedShellFolderManager");
        }
        catch (Throwable t) {
          System.err.println("Failed to initialized MaskedShellFolderManager.");
        }
      }
      
      
      try {
        String lf = UIManager.getSystemLookAndFeelClassName();
        if (Debugger.isDebugging()) {
          String jv = System.getProperty("java.version");
          // Only while debugging on a runtime whose version string contains 1.6.0_10 is Nimbus
          // used, with tab, slider and toolbar-button insets overridden; elsewhere the system look
          // and feel is used.
          if (jv.indexOf("1.6.0_10") != -1) { //only run this on 1.6.0_10
            
            lf = "com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel";
          
            UIManager.put("TabbedPane.tabInsets", new Insets(0,0,0,0) );
            UIManager.put("TabbedPane.selectedTabPadInsets", new Insets(0,0,0,0) );
            UIManager.put("TabbedPane.tabAreaInsets", new Insets(0,0,0,0) );
            UIManager.put("TabbedPane.contentBorderInsets", new Insets(0,0,0,0) );
            
            UIManager.put( "Slider.focusInsets", new Insets(0,0,0,0) );
            
            UIManager.put("ToolBarButton.insets", new Insets(1,3,1,3));
            UIManager.put("ToolBarButton.margin", new Insets(4,4,4,4));
          }
        }
        System.out.println("Setting UIManager look and feel to "+lf);
        UIManager.setLookAndFeel(lf);
      }
      catch (Throwable e) {
        System.err.println("Application: Couldn't use the system look and feel: " + e);
      }
      
    }
    
    // These defaults are applied after whichever look and feel was installed, so they are not
    // replaced by its defaults.
    UIManager.put("OptionPane.okButtonText", Strings.getDefaultStrings().get("okButton"));
    // Binds both ENTER and SPACE to press and release a focused button.
    UIManager.getDefaults().put("Button.focusInputMap", 
        new UIDefaults.LazyInputMap(new Object[] {
          "ENTER", "pressed",
          "released ENTER", "released",
          "SPACE", "pressed",
          "released SPACE", "released"
        }));
      
    // Tooltip setup failures are reported through ErrorManager and do not stop the rest of setup.
    try {
      PrefToolTipUI.initialize();
    }
    catch (Throwable t) {
      ErrorManager.println(t);
    }

    
    boolean talk = PreferenceManager.roaming.getBoolean(TALKING_KEY, false);
    String talkingInterface = PreferenceManager.roaming.getString(TALKING_INTERFACE_KEY, TALKING_INTERFACE_SELECTION_VALUE);
    // Hover speech starts only when talking is on and the interface mode is everything; the
    // default selection mode leaves it off here.
    if (talk) {
      if (talkingInterface.equals(TALKING_INTERFACE_EVERYTHING_VALUE)) {
        TalkingInterface.getDefaultInterface().setRunning(true);
        Toolkit.getDefaultToolkit().addAWTEventListener(TalkingInterface.getDefaultInterface(), AWTEvent.MOUSE_MOTION_EVENT_MASK);
      }
    }
    
    // Re-evaluates both preferences whenever either key changes, so toggling either one starts or
    // stops speech without a restart.
    PreferenceManager.roaming.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (TALKING_INTERFACE_KEY.equals(evt.getPropertyName()) || TALKING_KEY.equals(evt.getPropertyName())) {
          boolean talk = PreferenceManager.roaming.getBoolean(TALKING_KEY, false);
          String talkingInterface = PreferenceManager.roaming.getString(TALKING_INTERFACE_KEY, TALKING_INTERFACE_SELECTION_VALUE);
          if (talk) {
            if (talkingInterface.equals(TALKING_INTERFACE_EVERYTHING_VALUE)) {
              TalkingInterface.getDefaultInterface().setRunning(true);
              Toolkit.getDefaultToolkit().addAWTEventListener(TalkingInterface.getDefaultInterface(), AWTEvent.MOUSE_MOTION_EVENT_MASK);
              return;
            }
          }
          // Any other combination, including talking off or selection mode, stops the interface
          // and detaches its mouse-motion listener.
          TalkingInterface.getDefaultInterface().setRunning(false);
          Toolkit.getDefaultToolkit().removeAWTEventListener(TalkingInterface.getDefaultInterface());
        }
      }
    });
  }
  
  /**
   * Each default whose value is a DejaVu Sans font is replaced by Verdana with the same style and
   * size; other fonts and non-font values are left alone.
   */
  private static void removeDejaVuFont() {
    Enumeration keys = UIManager.getDefaults().keys();      
    while(keys.hasMoreElements()) {
      // replace every "DejaVu Sans" default font with Verdana of the same style and size
      Object key = keys.nextElement();
      Object value = UIManager.get(key);
      if (value instanceof Font) {
        Font f = (Font) value;
        if (f.getFamily().equals("DejaVu Sans")) {
          UIManager.put(key, new Font("Verdana", f.getStyle(), f.getSize()));
        }
      }
    }
  }
  
  /**
   * Registers the name with version 0, then sets up preferences in a file named after the
   * application with the .pref suffix, the session, movie and image utilities, so the shared
   * services work without a full application subclass.
   */
  public static class StubApplication extends Application {
    public StubApplication(String appName) {
      setApplication(appName, 0f); 
      PreferenceManager.initialize(appName + ".pref", null);
      SessionManager.initialize(appName, 0f, true);
      MovieUtilities.initialize();
      ImageUtilities.initialize(true);
    }
  }
  
}
