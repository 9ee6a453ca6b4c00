package com.t4l.xml;

import com.t4l.Cancellable;
import com.t4l.OSTricks;
import com.t4l.UserCancelledException;
import com.t4l.error.ErrorManager;
import com.t4l.io.FileLockedException;
import com.t4l.io.FileManager;
import com.t4l.io.MeasuredInputStream;
import com.t4l.io.MiscIO;
import com.t4l.io.UnsupportedFileException;
import com.t4l.net.AuthenticatingURL;
import com.t4l.swing.FeedbackMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Reads a ZIP archive in the .xml ZIP format: one main XML document
 * plus binary resources that are extracted to temporary files.
 */
public class XMLZipReader {
    /**
     * If this file is actually a directory then it throws a UnsupportedFileException.
     *
     * @return argument file if it is not a directory.
     */
    private static File checkFile(File f) {
        if (f.isDirectory())
            throw new UnsupportedFileException(
                "The file \"" + f.getName() + "\" is actually a directory, and so it cannot be loaded as a saved document.");

        return f;
    }

    /**
     * Maps the names of extracted resource entries to the URLs of their
     * temporary files.
     */
    public final Hashtable resourceMap = new Hashtable();

    /**
     * The main XMLTag
     */
    private XMLTag mainTag;

    /**
     * Indicates the size (in bytes) of the source, or a negative value if unknown.
     */
    private final long estimatedSize;

    /**
     * The stream to read from, or null to read from <code>file</code>.
     */
    private InputStream inputStream;

    /**
     * The file being read, or null when reading from a stream.
     */
    private File file;

    /**
     * For displaying feedback information to the user, by displaying
     * progress or a modal dialog.
     */
    private final FeedbackMonitor monitor;

    /**
     * Controls canceling the read operation while in progress.
     */
    private Cancellable cancellable;

    /**
     * A list of zip file entries not to write to disk.  The filename should
     * be as it appears in the zip file (case-sensitive).
     */
    private final String[] ignorableEntries;

    /**
     * The File object (if any) that all URLs should
     * be resolved (made absolute) against.
     */
    private File resolveAgainst;

    /**
     * Reads the document type stored in the given file.
     *
     * @return the type id of the file, or null if this is not possible.
     */
    public static String getFileType(File f) {
        try {
            // The "*" entry ignores every resource, so only the main XML is parsed. A missing tag
            // ends in a RuntimeException and yields null.
            XMLZipReader xz = new XMLZipReader(f, null, new String[] { "*" }, true, null);
            xz.read();
            XMLTag map = xz.mainTag;
            XMLTag docTag = map.getTag("document");
            XMLTag typeTag = docTag.getTag("type");
            return typeTag.getValue();
        }
        catch (RuntimeException | IOException e) {
            return null;
        }
    }

    /**
     * Returns the main xml tag
     */
    public XMLTag getMainTag() {
        return mainTag;
    }

    /**
     * Parses or extracts one entry. zipIn must be positioned at that entry's data. This runs both
     * from the sequential stream loop and concurrently from the worker threads.
     */
    private final void readEntry(ZipEntry entry, InputStream zipIn) throws IOException {

        String zipFileEntryName = entry.getName();

        // Is this entry an XML file?
        if (zipFileEntryName.toLowerCase().endsWith(".xml") &&!foundXMLFileYet) {
            // Only the first entry ending in ".xml" (any case) becomes the main tag; any later
            // ones are extracted as resources. Finder metadata (".DS_Store", "__MACOSX/") is
            // skipped entirely.
            XMLParser parser = new XMLParser(zipIn);
            mainTag = parser.getTags();
            cleanTag(mainTag, ignorableEntries);

            foundXMLFileYet = true;
        }
        else if (zipFileEntryName.endsWith(".DS_Store") || zipFileEntryName.startsWith("__MACOSX/")) {

        }
        else { // No, this entry is not an XML document; it's something else.
            boolean write = true;

            // Figure out if we should ignore this zip file entry...

            if (ignorableEntries != null) {
                String entryName = MiscIO.getFileNameWithoutSuffix(zipFileEntryName);

                for (int i = 0; i < ignorableEntries.length; i++) {
                    if (ignorableEntries[i] == null)
                        continue;

                    // An entry is skipped when its name without suffix or its full path matches an
                    // ignorable name, or when the first ignorable name is "*", which skips every
                    // resource.
                    if (entryName.equals(ignorableEntries[i]) || ignorableEntries[0].equals("*")
                        || zipFileEntryName.equals(ignorableEntries[i])) {
                        write = false;
                    }
                }
            }

            if (write) { // Pull the resource out of the archive and into the cache
                String ext = "";
                if (zipFileEntryName.indexOf("/") != -1) {
                    zipFileEntryName = zipFileEntryName.substring(zipFileEntryName.lastIndexOf("/") + 1);

                }

                // Keep only letters, digits, spaces and the last period.
                StringBuffer sb = new StringBuffer();

                for (int i = 0; i < zipFileEntryName.length(); i++) {
                    char ch = zipFileEntryName.charAt(i);

                    // Only the last period is kept, so "my-pic (1).v2.png" becomes "mypic
                    // 1v2.png". Separators and other punctuation are dropped.
                    if (ch == ' ' || Character.isLetterOrDigit(ch) || (ch == '.' && i == zipFileEntryName.lastIndexOf('.'))) {
                        sb.append(ch);
                    }
                }

                String zipFileEntryNameFixed = sb.toString();

                // The suffix is split off only when the name is longer than six characters and its
                // last period lies in the final five, so "picture.png" (length 11, period at 7 >
                // 5) gives "picture" and ".png". A name without a period, or one as short as
                // "a.png", keeps its whole name and an empty suffix.
                if (zipFileEntryNameFixed.length() > 6 && zipFileEntryNameFixed.lastIndexOf(".") > zipFileEntryNameFixed.length() - 6) {
                    ext = zipFileEntryNameFixed.substring(zipFileEntryNameFixed.lastIndexOf("."));
                    zipFileEntryNameFixed = zipFileEntryNameFixed.substring(0, zipFileEntryNameFixed.length() - ext.length());

                }

                File f = FileManager.createTempFile(null, zipFileEntryNameFixed, ext, true);

                try {
                    MiscIO.readFileFromInputStream(f, zipIn, -1, ext);
                    // The key is the entry's base name before character filtering, so lookups use
                    // the name as stored in the archive. Entries with the same base name in
                    // different folders share one key, and the later one replaces the earlier.
                    resourceMap.put(zipFileEntryName, f.toURI().toURL());
                }
                catch (IOException e) {
                    System.err.println(entry);
                    throw e;
                }
            }
        }
    }

    /**
     * Indicates if an XML file has been found yet or not.  Only the first
     * XML file in the archive is parsed.
     */
    boolean foundXMLFileYet = false;

    ZipFile zipFile;

    Stack zipEntries = new Stack();

    boolean reading = false;

    /**
     * Polls its entry slot. A null slot tells the dispatcher the worker is idle. The loop keeps
     * running while reading is true or an entry is still assigned, so the last assigned entry
     * still finishes after dispatch stops.
     */
    class WorkerRunnable implements Runnable {
        ZipEntry entry;

        public void setEntry(ZipEntry ze) {
            entry = ze;
        }

        public void run() {
            while (reading || entry != null) {
                if (entry != null) {
                    try {
                        readEntry(entry, zipFile.getInputStream(entry));

                        if (monitor != null) {
                            if (monitor.isDone())
                                throw new UserCancelledException();

                            // Progress here counts finished entries, matching the maximum set to
                            // the entry count in read_zipfile.
                            monitor.setProgress(monitor.getProgress() + 1);
                        }
                    }
                    catch (IOException ioe) {
                        // A failed entry is reported and skipped, and the remaining entries still
                        // load.
                        ioe.printStackTrace();
                    }
                    finally {
                        // Clearing the slot in finally marks the worker idle even when the entry
                        // failed.
                        entry = null;
                    }
                }
                else {
                    try {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException ie) {
                        Thread.yield();
                    }
                }
            }
        }
    }

    /**
     * Reads the file.  If <code>this.inputStream</code> is not null then
     * it is read instead.
     *
     * @throws UnsupportedFileException
     *             if the file is actually a directory.
     */
    public long read() throws IOException {
        boolean success = false;

        try {
            // The multi-threaded ZipFile path is tried only on Mac, only for a file source, and
            // only when the file is writable. Otherwise success stays false and the file is
            // streamed instead.
            if (OSTricks.usingMac && inputStream == null) {
                if (XMLZipReader.checkFile(file).canWrite()) {
                    read_zipfile();
                    success = true;
                }
            }
        }
        catch (Throwable t) {
            // Any Throwable from the ZipFile path, cancellation included, is logged, and the
            // stream path is then tried.
            ErrorManager.println(t);
            success = false;
        }

        if (!success) {
            if (inputStream == null)
                inputStream = new FileInputStream(XMLZipReader.checkFile(file));

            try {
                return read_inputstream();
            }
            catch (IOException ioe) {
                // The platform's lock message is matched so that it surfaces as
                // FileLockedException for this file.
                if (ioe.getMessage() != null
                    && ioe.getMessage().indexOf("another process has locked a portion of the file") != -1)
                    throw new FileLockedException(ioe, file);
                else
                    throw ioe;
            }
        }

        // The ZipFile path computes no checksum, so it returns -1. Only the stream path returns a
        // checksum value.
        return -1;
    }

    private long read_inputstream() throws IOException {

        try {

            MeasuredInputStream mis = new MeasuredInputStream(inputStream);

            if (monitor != null) {
                if (monitor.isCancelled()) {
                    throw new UserCancelledException("The user appears to have cancelled this operation before it began.");
                }

                // On this path progress counts bytes read, and the byte size is cast to int for
                // the maximum.
                monitor.setIndeterminate(estimatedSize < 0);
                if (estimatedSize > 0) {
                    monitor.setMaximum((int) estimatedSize);
                    monitor.setProgress(0);
                }
            }

            ZipInputStream zipIn = new ZipInputStream(new XMLZipInputStream(mis));
            ZipEntry entry = zipIn.getNextEntry();

            while (entry != null) {

                if (monitor != null) {
                    if (monitor.isCancelled()) {
                        throw new UserCancelledException();
                    }

                    monitor.setProgress((int) mis.getBytesRead());
                }

                if (cancellable != null && cancellable.isCancelled())
                    throw new UserCancelledException();

                readEntry(entry, zipIn);

                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }

            if (monitor != null)
                monitor.setProgress(monitor.getMaximum());

            mis.close();
            inputStream.close();

            return mis.getChecksum().getValue();
        }
        finally {
            // References are resolved even when reading fails or is cancelled, as long as a main
            // tag was parsed.
            if (resolveAgainst != null)
                resolveFiles(resolveAgainst);
        }
    }

    private void read_zipfile() throws IOException {

        try {

            // Cleared before the entries are listed; the first XML entry is parsed as the main
            // document.
            foundXMLFileYet = false;

            reading = true;

            WorkerRunnable w1 = new WorkerRunnable();
            WorkerRunnable w2 = new WorkerRunnable();
            WorkerRunnable w3 = new WorkerRunnable();
            WorkerRunnable w4 = new WorkerRunnable();

            Thread t1 = new Thread(w1, "Worker 1");
            Thread t2 = new Thread(w2, "Worker 2");
            Thread t3 = new Thread(w3, "Worker 3");
            Thread t4 = new Thread(w4, "Worker 4");

            WorkerRunnable[] workers = { w1, w2, w3, w4 };
            Thread[] threads = { t1, t2, t3, t4 };

            zipFile = new OurZipFile(file);
            Enumeration e = zipFile.entries();

            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();

                // The first XML entry in archive order is the main document; it is parsed here,
                // before the workers start, so no other XML entry can take its place.
                if (!foundXMLFileYet && ze.getName().toLowerCase().endsWith(".xml")) {
                    readEntry(ze, zipFile.getInputStream(ze));
                    continue;
                }

                // Entries are pushed onto a stack, so they are handed out in reverse archive
                // order.
                zipEntries.push(ze);
                if (cancellable != null && cancellable.isCancelled())
                    throw new UserCancelledException();
            }

            if (monitor != null) {
                if (monitor.isDone())
                    throw new UserCancelledException("The user appears to have cancelled this operation before it began.");

                monitor.setIndeterminate(estimatedSize < 0);
                if (estimatedSize > 0) {
                    monitor.setMaximum(zipEntries.size());
                    monitor.setProgress(0);
                }
            }

            for (int i = 0; i < threads.length; i++) {
                threads[i].start();
            }

            // Hand each queued entry to the first idle worker.
            while (reading) {
                if (monitor != null && monitor.isDone()) {
                    reading = false;
                    throw new UserCancelledException("The user appears to have cancelled this operation before it began.");
                }

                // Once the queue is empty, reading turns false. Workers then exit after their
                // current entry.
                reading = !zipEntries.empty();

                if (reading) {
                    // One entry is assigned per pass, to the first idle worker, and the 10 ms
                    // sleep paces the dispatch.
                    for (int i = 0; i < workers.length; i++) {
                        WorkerRunnable w = workers[i];
                        if (w.entry == null) {
                            ZipEntry ze = (ZipEntry) zipEntries.pop();
                            w.setEntry(ze);
                            break;
                        }
                    }
                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException ie) {
                        Thread.yield();
                    }

                }
            }

            boolean threadalive = true;

            // Polls every 10 ms until all four workers have ended, because they still read from
            // zipFile, which is closed next.
            while (threadalive) {
                boolean ttest = false;

                for (int i = 0; i < threads.length; i++) {
                    if (threads[i].isAlive())
                        ttest = true;
                }

                threadalive = ttest;

                try {
                    Thread.sleep(10);
                }
                catch (InterruptedException ie) {
                    Thread.yield();
                }
            }

            zipFile.close();

            if (monitor != null)
                monitor.setProgress(monitor.getMaximum());
        }

        finally {
            // On a cancel or an error too, the workers stop after their current entry and the
            // archive is closed.
            reading = false;
            if (zipFile != null)
                zipFile.close();

            if (resolveAgainst != null)
                resolveFiles(resolveAgainst);

        }

    }

    /**
     * Constructs the service, assigning a File to the
     * <code>inputStream</code>.
     */
    public XMLZipReader(File f, FeedbackMonitor fb, String[] ignoredEntries, boolean resolve, Cancellable cancel)
        throws IOException {
        this.file = f;
        // File.length() is 0 for a missing file. In that case no maximum is set, and the monitor
        // is not marked indeterminate either.
        estimatedSize = f.length();
        monitor = fb;
        ignorableEntries = ignoredEntries;
        cancellable = cancel;

        inputStream = null;

        // Only file sources resolve references. The stream constructors always leave
        // resolveAgainst null.
        if (resolve)
            resolveAgainst = f;
    }

    public XMLZipReader(InputStream in, long size, FeedbackMonitor fb, String[] ignoredEntries, Cancellable cancel)
        throws IOException {

        this.estimatedSize = size;
        this.inputStream = in;
        this.monitor = fb;
        ignorableEntries = ignoredEntries;
        cancellable = cancel;

        file = null;
        resolveAgainst = null;
    }

    /** Allows changing of the indeterminate status */
    public XMLZipReader(File f, FeedbackMonitor fb, boolean indeterminate, String[] ignoredEntries, boolean resolve,
        Cancellable cancellable) throws IOException {

        // This constructor rejects a directory at construction. The other file constructor leaves
        // that check to read().
        this(XMLZipReader.checkFile(f), fb, ignoredEntries, resolve, cancellable);
        if (fb != null)
            fb.setIndeterminate(indeterminate);
    }

    protected void resolveFiles(File f) {
        if (mainTag == null)
            return;

        String[] unresolved = mainTag.resolveFiles(f);

        // Unresolved names are only reported; reading does not fail because of them.
        if (unresolved.length > 0) {
            System.err.println("Warning: the following files could not be resolved:");
            for (int i = 0; i < unresolved.length; i++)
                System.err.println("\t\"" + unresolved[i] + "\"");
        }
    }

    public XMLZipReader(URL input, long size, FeedbackMonitor fb, String[] ignoredEntries, Cancellable cancellable)
        throws Exception {
        this(new AuthenticatingURL(input), size, fb, ignoredEntries, cancellable);
    }

    public XMLZipReader(AuthenticatingURL input, long size, FeedbackMonitor fb, String[] ignoredEntries, Cancellable cancellable)
        throws Exception {
        this(input.openStream(), size, fb, ignoredEntries, cancellable);
    }

    /**
     * Removes resource tags whose values are listed as ignorable, together
     * with a preceding key tag.
     */
    public static void cleanTag(XMLTag tagToClean, String[] ignorable) {
        if (ignorable == null)
            return;

        for (int i = 0; i < tagToClean.getTagCount(); i++) {
            XMLTag t1 = tagToClean.getTag(i);

            if (t1.getName().equals("resource")) {
                boolean hit = false;

                for (int j = 0; j < ignorable.length; j++) {
                    if (ignorable[j] == null)
                        continue;

                    // Only exact matches on the tag value count here. The "*" wildcard and the
                    // suffix-less match used in readEntry do not apply.
                    if (t1.getValue().equals(ignorable[j]))
                        hit = true;
                }

                if (hit) {
                    tagToClean.removeTag(i);
                    i--;

                    // The sibling just before the removed resource is also removed when it is a
                    // "key" tag, so a key and its resource go together. i steps back over each
                    // removed tag, so the next tag is not skipped.
                    if (i >= 0 && tagToClean.getTag(i).getName().equals("key")) {
                        tagToClean.removeTag(i);
                        i--;
                    }
                }
            }
            else {
                cleanTag(t1, ignorable);
            }
        }
    }

    /**
     * A ZipFile that, if the file is writable, opens it for writing too,
     * writes a byte at its start on opening and another when closed.
     */
    class OurZipFile extends ZipFile {
        /**
         * Non-null only when the file was writable at open. close() writes its byte only in that
         * case.
         */
        RandomAccessFile raf;

        public OurZipFile(File file) throws ZipException, IOException {
            super(file);

            if (file.canWrite()) {
                try {
                    raf = new RandomAccessFile(file, "rw");
                    raf.write('P');
                }
                catch (Exception e) {
                    raf = null;
                    throw new IOException(e.toString());
                }
            }

        }

        @Override
        public void close() throws IOException {
            super.close();

            if (raf != null) {
                raf.seek(0);
                raf.write('O');
                raf.close();
                raf = null;
            }
        }
    }

}
