/*
 * Saves an XMLSerializable object as a deflated ZIP archive and then replaces the destination file
 * with it. run() first writes the archive to a system temporary file, putting the object's XML in
 * as a unique resource named by originalXMLEntryName through a ZipResourceManager. It then copies
 * that archive into the destination's directory, checks that the sizes match, releases any held
 * lock, deletes the old file and renames the copy into place. The feedback monitor, set with
 * setFeedbackMonitor before run(), goes to the resource manager and the copy step, and is checked
 * for cancellation.
 */
package com.t4l.xml;

import com.t4l.UserCancelledException;
import com.t4l.error.ErrorManager;
import com.t4l.io.MiscIO;
import com.t4l.swing.FeedbackMonitor;
import com.t4l.util.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

/** Writes XML-Zip files */
public class XMLZipWriter {
    public final File file;

    public final XMLSerializable obj;

    /**
     * Handed to the ZipResourceManager. The two-argument constructor passes true.
     */
    boolean compareResources = true;

    /**
     * Name of the XML entry written into the archive.
     */
    String originalXMLEntryName = "main.xml";

    /**
     * Released, with its channel closed, just before the old destination file is deleted. It is
     * then nulled so the release happens once.
     */
    FileLock lock = null;

    FeedbackMonitor feedbackMonitor;

    /** One should have write permission to the <code>output</code> file. */
    public XMLZipWriter(File output, XMLSerializable serializable) throws IOException {
        this(output, serializable, true);
    }

    public XMLZipWriter(File output, XMLSerializable serializable, boolean compare) throws IOException {
        this(output, serializable, compare, null);
    }

    /**
     * Only output is checked for null; a null output throws a NullPointerException with a
     * localized message.
     */
    public XMLZipWriter(File output, XMLSerializable serializable, boolean compare, FileLock _lock)
        throws IOException {

        if (output == null)
            throw new NullPointerException(Strings.getDefaultStrings().get("XMLZipWriter.OutputDestinationNullError"));

        file = output;
        obj = serializable;

        compareResources = compare;
        lock = _lock;
    }

    public void run() throws IOException {
        if (file.isDirectory()) {
            throw new IOException(Strings.getDefaultStrings().get("XMLZipWriter.NameSameAsDirectoryError") + file.getName()
                + "\".");
        }

        File temp = File.createTempFile("xml", null);
        temp.createNewFile();

        FileOutputStream lowout;

        try {
            lowout = new FileOutputStream(temp);
        }
        catch (IOException ioe) {
            System.err.println("exists: " + file.exists() + " size: " + file.length());
            throw ioe;
        }

        try {
            ZipOutputStream out = new ZipOutputStream(new XMLZipOutputStream(lowout));
            out.setMethod(ZipOutputStream.DEFLATED);
            out.setLevel(Deflater.BEST_COMPRESSION);

            ZipResourceManager zrm = new ZipResourceManager(feedbackMonitor, compareResources);
            zrm.addUniqueResource(originalXMLEntryName, new XMLResourceWriter(obj, zrm), 4);

            zrm.flush(out);

            out.close();
        }
        catch (IOException ioe) {
            try {
                lowout.close();
            }
            catch (IOException ioe2) {
            }

            throw ioe;
        }

        // Cancellation is checked once the archive is complete but before the destination is
        // touched, so a cancel at this point leaves the existing file unchanged.
        if (feedbackMonitor != null && feedbackMonitor.isCancelled()) {
            throw new UserCancelledException();
        }

        // Replace the base file we're saving to with the new file:
        // copy the temp file next to the destination, then rename it into place.

        String errmsg = null;
        // The copy is made in the destination's own directory, so the final renameTo does not have
        // to move it to another file system.
        File tempFile = File.createTempFile("~~~", ".tmp", file.getAbsoluteFile().getParentFile());

        if (tempFile == null) {
            errmsg = Strings.getDefaultStrings().get("XMLZipWriter.CreateError");
        }

        boolean copied = false;

        try {
            MiscIO.copyFile(temp, tempFile, feedbackMonitor, Strings.getDefaultStrings()
                .get("XMLZipWriter.FinishingMessage"));
            copied = true;
        }
        catch (Exception e) {
            errmsg = e.getLocalizedMessage();
        }

        // The size is read before temp is deleted, so it can still be compared with the copy.
        long tempSize = temp.length();

        temp.delete();

        // The swap goes ahead only for a complete copy. For example, a 2048-byte archive whose
        // copy is also 2048 bytes proceeds, while a failed copy or any size mismatch goes to the
        // else branch.
        if (copied && tempSize == tempFile.length()) {

            if (lock != null) {
                try {
                    lock.release();
                    lock.channel().close();
                }
                catch (IOException ioe3) {
                    ErrorManager.println(ioe3);

                }
                finally {
                    lock = null;
                }
            }

            boolean deleted = true;

            if (file.exists())
                deleted = file.delete();

            // If the old file cannot be deleted, the copy is removed and the save fails, leaving
            // the old file as it was.
            if (!deleted) {
                System.err.println("Cannot delete file: " + file);
                tempFile.delete();

                errmsg = Strings.getDefaultStrings().get("XMLZipWriter.SaveError");
                throw new RuntimeException(errmsg);
            }

            // A failed rename is replaced by a copy; if that fails too, the saved document is
            // kept in tempFile and the save fails.
            if (!tempFile.renameTo(file)) {
                try {
                    MiscIO.copyFile(tempFile, file, null, null);
                    tempFile.delete();
                }
                catch (IOException ioe4) {
                    System.err.println("The document was kept in: " + tempFile);
                    throw new RuntimeException(Strings.getDefaultStrings().get("XMLZipWriter.SaveError"), ioe4);
                }
            }
        }
        else {
            // Diagnostic state of all three files, printed before the copy is removed.
            System.err.println("copied: " + copied);
            System.err.println("tempsize before delete: " + tempSize);

            if (tempFile != null) {
                System.err.println("tempFile: " + tempFile.getAbsolutePath());
                System.err.println("tempFile.length(): " + tempFile.length() + " tempFile.exists(): " + tempFile.exists());
                System.err.println("tempFile.canRead(): " + tempFile.canRead() + " tempFile.canWrite(): " + tempFile.canWrite());
            }
            if (file != null) {
                System.err.println("file: " + file.getAbsolutePath());
                System.err.println("file.length(): " + file.length() + " file.exists(): " + file.exists());
                System.err.println("file.canRead(): " + file.canRead() + " file.canWrite(): " + file.canWrite());
            }
            if (temp != null) {
                System.err.println("temp: " + temp.getAbsolutePath());
                System.err.println("temp.length(): " + temp.length() + " temp.exists(): " + temp.exists());
                System.err.println("temp.canRead(): " + temp.canRead() + " temp.canWrite(): " + temp.canWrite());
            }

            tempFile.delete();

            if (errmsg == null) {
                errmsg = Strings.getDefaultStrings().get("XMLZipWriter.SaveError");
            }

            // If the monitor was cancelled, run() returns normally without throwing, and the
            // destination keeps its old content.
            if (feedbackMonitor == null || !feedbackMonitor.isCancelled()) {
                throw new RuntimeException(errmsg);
            }
        }
    }

    /** Sets the object that receives status information */
    public void setFeedbackMonitor(FeedbackMonitor fb) {
        // Takes effect only if called before run(), since run() reads this field while writing and
        // copying.
        feedbackMonitor = fb;
    }
}
