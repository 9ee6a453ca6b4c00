/*
 * Holds a remote folder entry's name and whether it is a folder, both fixed at construction; the
 * nested comparator sorts entries by name in either direction.
 */
package com.t4l.io.remote;

import java.util.Comparator;

/**
 * An entry of a remote folder.
 */
public class RemoteFile {
    private String name;
    private boolean directory;

    public RemoteFile(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }

    /** Orders entries by name. */
    public static class RemoteFileComparator implements Comparator {
        private boolean descending;

        public RemoteFileComparator(boolean descending) {
            this.descending = descending;
        }

        public int compare(Object a, Object b) {
            // Casts both arguments to RemoteFile, so any other object throws ClassCastException,
            // and String.compareTo makes the order case-sensitive.
            int c = ((RemoteFile) a).getName().compareTo(((RemoteFile) b).getName());
            return descending ? -c : c;
        }
    }
}
