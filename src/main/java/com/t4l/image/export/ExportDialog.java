/*
 * Holds a modal dialog that turns a Paintable into an image file through whichever
 * ImageToolkitEditor is selected, keeping rendered temp files in a cache keyed by suffix, export
 * size and editor settings. Changes to the paintable, the selected index, the size or any editor's
 * settings lead to updatePreview. That method either reuses a cached file or cancels pending jobs
 * and queues an ExportThread on the shared JobManager, which renders through export and caches the
 * result. Listeners learn of each new preview file through PROPERTY_CURRENT_FILE. Saving prompts
 * for a destination, waits for the cached file matching the current key, copies it, stores
 * preferences and hides the dialog.
 */
package com.t4l.image.export;

import com.t4l.Cancellable;
import com.t4l.SystemConfiguration;
import com.t4l.UserCancelledException;
import com.t4l.awt.Paintable;
import com.t4l.awt.ScalablePaintable;
import com.t4l.doc.swing.ApplicationFrame;
import com.t4l.i18n.Localizable;
import com.t4l.image.GifImageToolkit;
import com.t4l.image.ImageIOToolkit;
import com.t4l.image.ImageToolkit;
import com.t4l.image.JimiImageToolkit;
import com.t4l.image.PngImageToolkit;
import com.t4l.image.SVGImageToolkit;
import com.t4l.image.TiffImageToolkit;
import com.t4l.image.editors.ImageToolkitEditor;
import com.t4l.io.FileManager;
import com.t4l.io.MiscFileDialog;
import com.t4l.io.MiscIO;
import com.t4l.job.JobManager;
import com.t4l.prefs.PreferenceManager;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.swing.FeedbackPanel;
import com.t4l.util.Nameable;
import com.t4l.util.Strings;
import com.t4l.util.WatchableVector;

import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** 
This is the dialog used to configure a paintable for exporting to an
image file in one of the supported formats.  It supports editors to
provide editing and viewing of the current export.
*/
public abstract class ExportDialog extends JDialog implements Localizable {
    public static final String PROPERTY_SELECTED_EDITOR_INDEX = "selected editor index";
    public static final String PROPERTY_CURRENT_FILE = "current file";
    public static final String PROPERTY_PAINTABLE = "paintable";
    public static final String PROPERTY_SIZE = "size";

    /**
     * Prefix of the roaming preference "<preferenceKey>.selectedIndex" that remembers the chosen
     * format between dialogs.
     */
    String preferenceKey;
    /**
     * -1 means no editor is chosen. The value restored from preferences may exceed the editor
     * count, in which case getSelectedEditor reports null.
     */
    int selectedIndex = -1;

    /**
     * Created lazily by addPropertyChangeListener; only firePropertyChangeListeners delivers to
     * it.
     */
    Vector listeners;
    Paintable paintable;
    File file; // The current file available in previews
    
    /**
     * Shared by every editor, so a change to any editor's settings refreshes the preview, not only
     * the selected one's.
     */
    private PropertyChangeListener editorListener = new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		updatePreview();
	    }
	};

    /**
     * Static, so one job queue serves every ExportDialog, and cancelAll in one dialog also drops
     * pending previews of the others.
     */
    protected static JobManager manager =
    new JobManager("Export");
    /**
       Create an export dialog child of the given parent, and
       configured to export the given paintable.
    */
    public ExportDialog(Frame parent, Paintable paintable) {
	this(parent, "export", paintable);
    }

    protected WatchableVector editors = new WatchableVector();

    /**
     * The paintable listener is registered before setPaintable runs, so the initial paintable
     * already triggers a preview. cachedFiles is usable here because field initializers run before
     * this body.
     */
    public ExportDialog(Frame parent, String preferenceKey, Paintable paintable) {
	super(parent);
	setModal(true);
	manager.setActive(true);
	this.preferenceKey = preferenceKey;
	selectedIndex =
	    PreferenceManager.roaming.getInt(preferenceKey + ".selectedIndex", -1);

	addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
		    String s = evt.getPropertyName();
		    if (s != null &&
			(s.equals(PROPERTY_PAINTABLE) ||
			 s.equals(PROPERTY_SELECTED_EDITOR_INDEX))) {
			updatePreview();
		    }
		}
	    });
	setPaintable(paintable);
	// Runs on every change to the editor list. All editors reload their saved settings each time,
	// but each editor gets editorListener only once.
	editors.addListDataListener(new ListDataListener() {
		Vector handled = new Vector();
		public void intervalAdded(ListDataEvent e) {
		    contentsChanged(e);
		}

		public void intervalRemoved(ListDataEvent e) {
		    contentsChanged(e);
		}

		public void contentsChanged(ListDataEvent e) {
		    for(int i = 0; i < editors.size(); i++) {
			ImageToolkitEditor currentEditor =
			    (ImageToolkitEditor)editors.get(i);
			currentEditor.restoreSavedSettings();
			if (!handled.contains(currentEditor)) {
			    handled.add(currentEditor);
			    currentEditor.addPropertyChangeListener(editorListener);
			    // The first jpg or jpeg editor becomes the default only when no index was restored
			    // from preferences.
			    if ((currentEditor.getFileSuffix().equalsIgnoreCase("jpg") ||
				 currentEditor.getFileSuffix().equalsIgnoreCase("jpeg")) &&
				selectedIndex == -1) {
				setSelectedEditorIndex(i);
			    }
			}
		    }
		}
	    });
    }

    public Paintable getPaintable() {
	return paintable;
    }

    /**
     * All cached renders belong to the old paintable, so their temp files are deleted and the
     * cache emptied before the change is announced.
     */
    public void setPaintable(Paintable newPaintable) {
	synchronized(cachedFiles) {
	    for(Iterator i = cachedFiles.keySet().iterator();
		i.hasNext(); ) {
		Object key = i.next();
		File cached = (File)cachedFiles.get(key);
		cached.delete();
	    }
	    cachedFiles.clear();
	}
	Paintable lastValue = paintable;
	paintable = newPaintable;
	firePropertyChangeListeners(PROPERTY_PAINTABLE, lastValue, paintable);
    }

    Dimension exportDimension = null;
    File dialog_file;

    /**
     * The size is cloned so later changes to the caller's Dimension cannot alter the cache key.
     * PROPERTY_SIZE fires even when the size is unchanged.
     */
    public void setExportSize(Dimension d) {
	Dimension lastValue = exportDimension;
	d = (Dimension)d.clone();
	exportDimension = d;
	firePropertyChangeListeners(PROPERTY_SIZE, lastValue, d);
	// The preview refreshes when the size is new or differs.
	if((lastValue == null) || !lastValue.equals(d)) {
	    updatePreview();
	}
    }

    /**
     * With no explicit size, the paintable's own width and height are used, which requires a
     * non-null paintable.
     */
    public Dimension getExportSize() {
	if(exportDimension == null) {
	    return new Dimension(paintable.getWidth(), paintable.getHeight());
	}
	return (Dimension)exportDimension.clone();
    }
    /**
       Return the currently selected editor, or null if it is not
       currently available.
    */
    public ImageToolkitEditor getSelectedEditor() {
	int i = getSelectedEditorIndex();
	if(i == -1) return null;
	if(i < editors.size() && i >= 0) {
	    return (ImageToolkitEditor)editors.get(i);
	}
	return null;
    }

    /**
       Returns the index of the selected editor, or -1 if no editor is
       selected.
    */
    public int getSelectedEditorIndex() {
	return selectedIndex;
    }

    /**
     * This replaces Component's own listener support, so listeners added here hear only events
     * from firePropertyChangeListeners, never Swing's built-in property changes. A listener
     * already present is not added twice.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
	if(listeners == null) {
	    listeners = new Vector();
	}
	if(listeners.contains(l)) return;
	listeners.add(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
	if(listeners == null) {
	    return;
	}
	listeners.remove(l);
    }

    /**
     * Each listener gets its own event, and an exception from one is printed so the remaining
     * listeners are still called.
     */
    protected void firePropertyChangeListeners(String property,
					       Object oldValue,
					       Object newValue) {
	if(listeners == null) return;
	for(int i = 0; i < listeners.size(); i++) {
	    PropertyChangeListener l =
		(PropertyChangeListener)listeners.get(i);
	    try {
		l.propertyChange(new PropertyChangeEvent(this,
							 property,
							 oldValue,
							 newValue));
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
       Changes the currently selected format.
    */
    public boolean setSelectedEditorIndex(int i) {
	// Returns false and fires nothing when the index is unchanged. Otherwise the paintable
	// listener reacts to the event by refreshing the preview.
	if(i == selectedIndex) return false;
	int oldValue = selectedIndex;
	selectedIndex = i;
	firePropertyChangeListeners(PROPERTY_SELECTED_EDITOR_INDEX,
				    new Integer(oldValue),
				    new Integer(i));
	return true;
    }

    // This is the latest file available for picture
    public File getFile() {
	return file;
    }
    
    /**
     * The cache key joins suffix, size and settings. For example, png, a 200 by 100 size and empty
     * settings give "png java.awt.Dimension[width=200,height=100] {}", while no size gives "png
     * null {}".
     */
    protected synchronized void updatePreview() {
	File lastFileValue = file;
	ImageToolkitEditor editor = getSelectedEditor();
	if(editor == null) {
	    // With no editor yet, a single helper thread polls every 50 ms and retries once an editor
	    // is selected. It is started only while waitingThread is null.
	    if(waitingThread == null) {
		waitingThread = new Thread() {
			public void run() {
			    while(getSelectedEditor() == null) {
				try {
				    Thread.sleep(50);
				}
				catch (Exception e) { }
			    }
			    updatePreview();
			}
		    };
		waitingThread.start();
	    }
	    return;
	}
	if (editor != null) {
	    Map settings = editor.getSettings();
	    String key = (editor.getFileSuffix() + " " + exportDimension +
			  " " + settings.toString());
	    synchronized(cachedFiles) {
		file = (File)cachedFiles.get(key);
		if (file != null) {
		    // A cache hit that is already the current file fires nothing.
		    if(file == lastFileValue) return;
		    firePropertyChangeListeners(PROPERTY_CURRENT_FILE,
						lastFileValue,
						file);
		    return;
		}
	    }
	}
	else {
	    file = null;
	}
	// On a miss, file is now null, so listeners are told the old preview is gone before rendering
	// starts.
	if(lastFileValue != null) {
	    firePropertyChangeListeners(PROPERTY_CURRENT_FILE,
					lastFileValue,
					file);
	}
	Thread exportThread = new ExportThread();
	// Cancelling before adding keeps only the newest settings rendering.
	manager.cancelAll(true); // abort all pending previews
	manager.addJob(exportThread);
    }

    private Thread waitingThread;
    /**
     * Background job for one render. The cancel flag is read only when run begins, so cancelling a
     * running job does not stop it.
     */
    class ExportThread extends Thread implements Cancellable {
	boolean cancelled;
	FeedbackMonitor monitor;
	/** What the export threw; null while it runs and after it succeeds. */
	volatile RuntimeException failure;

	public ExportThread() {}

	public void run() {
	    if(cancelled) throw new UserCancelledException();
	    // The FeedbackPanel is built on the event thread, so run polls every 50 ms until monitor
	    // is set. After about 10 seconds without it, run throws NullPointerException.
	    Runnable r = new Runnable() {
		    public void run() {
			monitor = new FeedbackPanel("", 0, 100);
		    }
		};
	    SwingUtilities.invokeLater(r);

	    long start = System.currentTimeMillis();
	    do {
		if(monitor != null) {
		    File t;
		    try {
			t = export(monitor);
		    }
		    catch (RuntimeException e) {
			failure = e;
			throw e;
		    }
		    // The job also publishes its result as the current preview file.
		    File oldFile = file;
		    file = t;
		    firePropertyChangeListeners(PROPERTY_CURRENT_FILE,
						oldFile,
						file);
		    return;
		}
		else {
		    try {
			Thread.sleep(50);
		    }
		    catch (InterruptedException e) {
			Thread.yield();
		    }
		}
	    }
	    while ((System.currentTimeMillis() - start) <=
		   (10 * 1000));
	    throw new NullPointerException();
	}
	
	public void cancel() {
	    cancelled = true;
	}
	public boolean isCancelled() { return cancelled; }
    }

    /**
       Sets the preferences to remember the current state
    */
    public void saveSettings() {
	// Calls the selected editor directly, so an editor must be selected.
	ImageToolkitEditor editor = getSelectedEditor();
	editor.saveSettings();
	PreferenceManager.
	    roaming.setInt(preferenceKey +
			   ".selectedIndex",
			   selectedIndex);
    }

    /**
       Exports the paintable data to an image file.The user is
       prompted for the destination file.  If the destination file
       already exists, it will be overwritten.  If editors are
       provided, this will typically convert the image to a specific
       format described by whatever editor is currently selected by
       this dialog.
       @see getSelectedEditor()
    */
    public void save() {
	Runnable r = new Runnable() {
		public void run() {
		    _save();
		}
	    };
	// _save uses invokeAndWait, which cannot be called from the event thread, and it also polls,
	// so on that thread the work moves to a new thread.
	if(SwingUtilities.isEventDispatchThread()) {
	    Thread t =
		new Thread(r, "Exporting");
	    t.start();
	}
	else {
	    r.run();
	}
    }

    public void _save() {
	ImageToolkitEditor editor = getSelectedEditor();
	String suffix = editor.getFileSuffix();
	final Frame frame = (Frame)getOwner();
	String default_name =
	    Strings.getDefaultStrings().get("ExportDialog.DefaultExportImageName");
	if(paintable instanceof Nameable) {
	    default_name = ((Nameable)paintable).getName();
	}
	final String name = default_name;

	// The dialog result passes through a field because the Runnable cannot assign a local
	// variable.
	dialog_file = null;
	Runnable dialogRunnable =
	    new Runnable() {
		    public void run() {
			dialog_file =
			    MiscFileDialog.saveFileDialog(null,
							  frame,
							  name,
							  suffix.toLowerCase());
		    }
		};
	try {
	    SwingUtilities.invokeAndWait(dialogRunnable);
	}
	catch (Exception e1) {
	    e1.printStackTrace();
	}
	File file = dialog_file;
	// A dismissed file dialog ends the save as a user cancellation.
	if(file == null) throw new UserCancelledException();

	// The cached key is based on suffix, size and settings
	Map settings = editor.getSettings();
	String key =
	    (editor.getFileSuffix() + " " + exportDimension +
	     " " + settings.toString());
	FeedbackPanel saveMonitor = null;
	// Without a cached render for this key, a fresh ExportThread is queued and a progress monitor
	// is shown while waiting.
	if(!cachedFiles.containsKey(key)) {
	    ExportThread job = new ExportThread();
	    manager.addJob(job);

	    String initialText =
		Strings.
		getDefaultStrings().
		get("ExportDialog.SavingProgressTitle");
	    String dialogTitle =
		Strings.
		getDefaultStrings().
		get("ExportDialog.ExportTitle");
	    if(frame instanceof ApplicationFrame) {
		ApplicationFrame af = (ApplicationFrame)frame;
		saveMonitor = af.showFeedbackMonitor(initialText, dialogTitle);
		saveMonitor.setIndeterminate(true);
	    }
	    else {
		saveMonitor = new FeedbackPanel(initialText,
						0, 100);
		saveMonitor.createDialog(frame,
					 dialogTitle,
					 400);
	    }
	    boolean done = false;
	    do {
		if(cachedFiles.containsKey(key)) {
		    done = true;
		    break;
		}
		try {
		    Thread.sleep(50);
		}
		catch (Exception e1) { }
	    }
	    // Polls every 50 ms until the file appears in the cache, or either monitor is cancelled,
	    // or the job records a failure.
	    while((job.monitor == null || !job.monitor.isCancelled()) &&
		  !saveMonitor.isCancelled() && job.failure == null);
	    // A failed export ends the save with its error.
	    if(job.failure != null) {
		saveMonitor.finish();
		throw job.failure;
	    }
	    if(!done)
		throw new UserCancelledException();
	}
	File dataFile = (File)cachedFiles.get(key);
	// Saving copies the cached temp file, so the written file is exactly the previewed render.
	MiscIO.copyFile(dataFile, file);
	// If we made it this far, save the settings
	editor.saveSettings();
	if(saveMonitor != null) {
	    saveMonitor.finish();
	}
	PreferenceManager.
	    roaming.setInt(preferenceKey +
			   ".selectedIndex",
			   selectedIndex);

	setVisible(false);
	// Cheap hack to flush memory
	setPaintable(null);
    }
    /**
     * Maps cache-key strings to rendered temp files; guarded by its own lock where entries are
     * iterated or added.
     */
    Hashtable cachedFiles = new Hashtable();
    /**
     * Picks the writer from the lowercased suffix. For example, "JPG" becomes "jpg" and selects
     * ImageIOToolkit, while bmp uses ImageIOToolkit only on Java 1.5 or later. An unknown suffix
     * throws with a localized message.
     */
    protected static void export(Paintable paintable, FeedbackMonitor monitor,
				 File dest, ImageToolkitEditor editor)
	throws IOException {
	Map settings = editor.getSettings();
	String suffix =
	    editor.getFileSuffix().toLowerCase();
	ImageToolkit imageToolkit;
	if(suffix.equals("jpeg") || suffix.equals("jpg")) {
	    imageToolkit = ImageIOToolkit.instance;
	}
	else if(suffix.equals("png")) {
	    imageToolkit = PngImageToolkit.instance;
	}
	else if(suffix.equals("gif")) {
	    imageToolkit = GifImageToolkit.instance;
	}
	else if(suffix.equals("bmp")) {
	    if(SystemConfiguration.getJavaVersion() >= 1.5f) {
		imageToolkit = ImageIOToolkit.instance;
	    }
	    else {
		imageToolkit = JimiImageToolkit.instance;
	    }
	}	
	else if(suffix.equals("svg")) {
	    imageToolkit = SVGImageToolkit.instance;
	}
	else if(suffix.equals("tif") || suffix.equals("tiff")) {
	    imageToolkit = TiffImageToolkit.instance;
	}
	else if(suffix.equals("pict") || suffix.equals("pct")) {
	    imageToolkit = JimiImageToolkit.instance;
	}
	else {
	    throw new RuntimeException
		(Strings.
		 getDefaultStrings().
		 get("UNSUPPORTED_SUFFIX_ERROR", suffix));
	}
	// A monitor cancelled before writing starts aborts as a user cancellation.
	if(monitor != null && monitor.isCancelled()) throw new UserCancelledException();	
	imageToolkit.writeImage(paintable,
				dest, 
				suffix, 
				settings,
				monitor);
    }
    public File export(FeedbackMonitor monitor) {
	ImageToolkitEditor editor = getSelectedEditor();
	// Returns null when no editor is selected. A failed step throws, and nothing is cached.
	if(editor == null) return null;
	Map settings = editor.getSettings();
	String suffix = editor.getFileSuffix();
	// Must match the key built in updatePreview and _save, or renders would never be found in the
	// cache.
	String key = (suffix + " " + exportDimension + " " + settings.toString());
	File file = (File)cachedFiles.get(key);
	if(file != null) return file;
	try {
	    file = FileManager.createTempFile(null, "image",
					      suffix, false);
	    Paintable source = paintable;
	    // A set export size wraps the paintable in a ScalablePaintable so the toolkit draws at
	    // that size.
	    if(exportDimension != null) {
		ScalablePaintable scaled =
		    new ScalablePaintable(paintable, exportDimension);
		source = scaled;
	    }
	    export(source, monitor, file, editor);
	    synchronized(cachedFiles) {
		cachedFiles.put(key, file);
		return file;
	    }
	}
	catch (RuntimeException e) {
	    throw e;
	}
	catch (Exception e) {
	    throw new RuntimeException(e);
	}
    }
}
