/*
 * Merges several file filters of three kinds into one that accepts a file as soon as any member
 * accepts it. Members sit in one array, and each add call replaces it with a copy one slot longer.
 * accept(dir, name) builds a File and takes the same path as accept(File).
 */
package com.t4l.io;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * 
 * Combines more than 1 file filters so all files that pass one filter will be passed.
 * Accepts java.io.FileFilter, javax.swing.filechooser.FileFilter and FilenameFilter objects
 *
 */

public class CombinedFileFilter extends FileFilter implements java.io.FileFilter, FilenameFilter {
    
    /**
     * Holds java.io.FileFilter, Swing FileFilter or FilenameFilter objects in insertion order; its
     * runtime type is FileFilter[] or Object[] depending on which constructor or add built it.
     */
    Object[] array;

    public CombinedFileFilter() {
        array = new java.io.FileFilter[0];
    }

    public CombinedFileFilter(java.io.FileFilter i1) {
        array = new java.io.FileFilter[1];
        array[0] = i1;
    }

    public String getDescription() {
        return "";
    }

    public boolean accept(File dir, String name) {
        return accept(new File(dir, name));
    }

    
    
    public CombinedFileFilter(java.io.FileFilter[] filters) {
        array = new java.io.FileFilter[filters.length];
        System.arraycopy(filters, 0, array, 0, filters.length);
    }

    public CombinedFileFilter(java.io.FileFilter i1, java.io.FileFilter i2) {
        array = new java.io.FileFilter[] { i1, i2 };
    }

    public CombinedFileFilter(java.io.FileFilter i1, FilenameFilter i2) {
        array = new Object[] { i1, i2 };
    }

    public CombinedFileFilter(FilenameFilter i1, java.io.FileFilter i2) {
        array = new Object[] { i1, i2 };
    }

    public void add(java.io.FileFilter filter ) {
       // Adding to a two-member filter gives a length-3 array with the new member at index 2.
       Object[] narray = new Object[array.length + 1];
        for(int i = 0; i < array.length; i++) {
            narray[i] = array[i];
        }
        narray[array.length] = filter;
        array = narray;
    }

    public void add(FilenameFilter filter) {
       // A fresh Object[] is built because the current array may be a FileFilter[], which would
       // reject a FilenameFilter with an ArrayStoreException.
       Object[] narray = new Object[array.length + 1];
        for(int i = 0; i < array.length; i++) {
            narray[i] = array[i];
        }
        narray[array.length] = filter;
        array = narray;
    }

    public boolean accept(File file) {
        // The first accepting member ends the walk; with no members the loop never runs and the
        // result is false.
        for(int a = 0; a < array.length; a++) {
            if (array[a] instanceof java.io.FileFilter) {
                if (((java.io.FileFilter)array[a]).accept(file) == true)
                    return true;
            } else if(array[a] instanceof FileFilter) {
                if (((FileFilter)array[a]).accept(file) == true)
                    return true;
            } else if(array[a] instanceof FilenameFilter) {
                // A file with no parent passes a null directory here.
                if (((FilenameFilter)array[a]).accept(file.getParentFile(),file.getName()) == true)
                    return true;
            }
        }
        return false;
    }
}
