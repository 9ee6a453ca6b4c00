/*
 * Tracks a list of user-chosen files and directories and reports which files were added, removed
 * or modified since the last check. Any change to sourceFiles reruns updateFiles. updateFiles
 * expands each source directory one level into files, drops entries no longer reachable from a
 * source, and compares each file's lastModified with the time cached in table. Listeners on files
 * keep table in step as entries come and go. The adapter from getWindowAdapter repeats the check
 * whenever a window is activated, and each FileListener hears of added, then removed, then
 * modified files.
 */
package com.t4l.io;

import com.t4l.util.WatchableVector;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public abstract class FileMonitor {
  
  /**
   * Type codes passed to fireListeners to pick which FileListener method is called.
   */
  private final static int ADDED = 1;
  private final static int MODIFIED = 2;
  private final static int REMOVED = 3;
  
  /**
   * Holds the list of files the user is adding, and the list can change.
   */
  public final WatchableVector sourceFiles;
  
  /**
   * Holds the list of actual files, which include sub directories of directories, and
   * so forth, main result of this class.
   */
  public final WatchableVector files;
  
  /**
   * Contains the listeners.
   */
  private Vector listeners = null;
  
  /**
   * Stores temporary mapping of File objects to long values (lastModified) of the files.
   */
  private Hashtable table = new Hashtable();
  
  /**
   * Used to check for changes when a window is activated.
   */
  private WindowAdapter adapter = null;
  
  /**
   * Creates one adapter on first call and returns that same instance afterwards, so it can be
   * added to and later removed from a window; each activation of that window reruns updateFiles.
   */
  public WindowAdapter getWindowAdapter() {
    if(adapter == null) {
      adapter = new WindowAdapter() {
        @Override
        public void windowActivated(WindowEvent e) {
          updateFiles();
        }
      };
    }
    return adapter;
  }
  
  /**
   * The list is created on first use; adding the same listener twice keeps both entries, so it is
   * notified twice.
   */
  public void addFileListener(FileListener listener) {
    if(listeners == null) {
      listeners = new Vector();
    }
    listeners.add(listener);
  }
  
  /**
   * Before any listener was added there is nothing to remove.
   */
  public void removeFileListener(FileListener listener) {
    if(listeners == null) {
      return;
    }
    listeners.remove(listener);
  }
  
  /**
   * Both lists are created before listeners are attached to them; adding, removing or changing any
   * source entry triggers a full updateFiles pass.
   */
  public FileMonitor() {
    
    //init data structures
    sourceFiles = new WatchableVector();
    files = new WatchableVector();
    
    //watch for changes in the sources
    sourceFiles.addListDataListener(new ListDataListener() {
      @Override
      public void contentsChanged(ListDataEvent e) {
        updateFiles();
      }
      @Override
      public void intervalAdded(ListDataEvent e) {
        contentsChanged(e);
      }
      @Override
      public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
      }
    });
    
    //table needs to be cleaned up when files removed.
    files.addListDataListener(new ListDataListener() {
      @Override
      public void contentsChanged(ListDataEvent e) {
        // Each cached key is matched, by identity or equals, against a copy of files, and matched
        // slots are nulled; keys with no match leave table. Any slot still non-null is a file with
        // no cached time, which triggers updateFiles. Example: table {a, b}, files [b, c]: a is
        // dropped, c remains, so updateFiles runs.
        Enumeration tableVals = table.keys();
        File[] clonedFiles = (File[])files.toArray(new File[files.size()]);
        while(tableVals.hasMoreElements()) {
          File file = (File)tableVals.nextElement();
          boolean found = false;
          for(int i = 0; i < clonedFiles.length; i++) {
            if(clonedFiles[i] != null) {
              if(clonedFiles[i] == file) {
                clonedFiles[i] = null;
                found = true;
              }
              else if(clonedFiles[i].equals(file)) {
                clonedFiles[i] = null;
                found = true;
              }
            }
          }
          if(!found) {
            table.remove(file);
          }
        }
        //if any files remaining in clonedFiles, we have new files.
        boolean foundMissing = false;
        for(int i = 0; i < clonedFiles.length; i++) {
          if(clonedFiles[i] != null) {
            foundMissing = true;
            break;
          }
        }
        if(foundMissing) {
          updateFiles();
        }
      }
      
      @Override
      public void intervalAdded(ListDataEvent e) {
        // Caches the current time of each inserted entry, index0 to index1 inclusive, so a file
        // that updateFiles has just added normally matches its cached time and is not also
        // reported as modified.
        for(int i = e.getIndex0(); i <= e.getIndex1(); i++) {
          File file = (File)files.get(i);
          if(file != null) {
            long modified = file.lastModified();
            table.put(file, new Long(modified));
          }
        }
      }
      @Override
      public void intervalRemoved(ListDataEvent e) {
        // After any removal, drops every cached time whose file no longer equals an entry in
        // files.
        Enumeration tableVals = table.keys();
        while(tableVals.hasMoreElements()) {
          File file = (File)tableVals.nextElement();
          boolean found = false;
          for(int i = 0; i < files.size(); i++) {
            File file2 = (File)files.get(i);
            if(file2.equals(file)) {
              found = true;
            }
          }
          if(!found) {
            table.remove(file);          
          }
        }
      }
    });
    
  }
  
  /**
   * Runs three passes over files and table, collecting each kind of change in a vector that stays
   * null when nothing of that kind was found.
   */
  public void updateFiles() {
    Vector added = null;
    Vector changed = null;
    Vector removed = null;
    int i = 0;
    
    //check for new files
    for(; i < sourceFiles.size(); i++) {
      File file = (File)sourceFiles.get(i);
      
      // A source not yet listed is added itself, directory or not; a directory's direct children
      // are then added too, one level only, so files inside its subdirectories are not listed.
      if(!files.contains(file)) {
        files.add(file);
        if(added == null) {
          added = new Vector();
        }
        added.add(file);
      }
      
      if(file != null) {
        if(file.isDirectory()) {
          File[] files2 = file.listFiles();
          for(int j = 0; j < files2.length; j++) {
            if(!files.contains(files2[j])) {
              files.add(files2[j]);
              if(added == null) {
                added = new Vector();
              }
              added.add(files2[j]);
            }
          }
        }
      }
    }
    
    //check for removed files
    for(i = 0; i < files.size(); ) {
      // An entry is kept if it equals a source or is a direct child of a source directory; j and k
      // are pushed to their limits to end the search early. i advances only for kept entries,
      // because a removal shifts the next entry into slot i.
      File file = (File)files.get(i);
      boolean found = false;
      for(int j = 0; j < sourceFiles.size(); j++) {
        File file2 = (File)sourceFiles.get(j);
        if(file2.equals(file)) {
          found = true;
          j = sourceFiles.size();
        }
        else if(file2.isDirectory()) {
          File[] files2 = file2.listFiles();
          for(int k = 0; k < files2.length; k++) {
            if(files2[k].equals(file)) {
              found = true;
              j = sourceFiles.size();
              k = files2.length;
            }
          }
        }
      }
      if(!found) {
        // This removal fires intervalRemoved on files, which also drops the entry's cached time.
        files.remove(i);
        if(removed == null) {
          removed = new Vector();
        }
        removed.add(file);
        continue;
      }
      i++;
    }

    //check for changed files
    for(i = 0; i < files.size(); i++) {
      File file = (File)files.get(i);
      if(file != null) {
        // A file counts as modified when its time differs from the cached one or when it has none
        // cached; the cache is then refreshed, so one change is reported once. Example: cached
        // 1000, now 2000, reported, cache becomes 2000; next call stays silent.
        long modified = file.lastModified();
        if(table.containsKey(file)) {
          Long currVal = (Long)table.get(file);
          long modifiedStored = currVal.longValue();
          if(modifiedStored != modified) {
            if(changed == null) {
              changed = new Vector();
            }
            changed.add(file);
          }
        }
        else {
          if(changed == null) {
            changed = new Vector();
          }
          changed.add(file);
        }
        table.put(file, new Long(modified));
      }
    }

    //inform listeners
    fireListeners(added, ADDED);
    // Removed files are reported after added ones and before modified ones; a kind with no files
    // is skipped by fireListeners.
    fireListeners(removed, REMOVED);
    fireListeners(changed, MODIFIED);
    
  }
  
  /**
   * Does nothing when no file of this kind was found or no listener is registered; otherwise each
   * listener receives its own new array built from the vector.
   */
  protected void fireListeners(Vector files, int type) {
    if(files == null) {
      return;
    }
    if(listeners == null) {
      return;
    }
    for(int i = 0; i < listeners.size(); i++) {
      if(type == ADDED) {
        ((FileListener)listeners.get(i)).filesAdded((File[])files.toArray(new File[files.size()]));
      }
      else if(type == REMOVED) {
        ((FileListener)listeners.get(i)).filesRemoved((File[])files.toArray(new File[files.size()]));
      }
      else if(type == MODIFIED) {
        ((FileListener)listeners.get(i)).filesModified((File[])files.toArray(new File[files.size()]));
      }
    }
    return;
  }
  
}
