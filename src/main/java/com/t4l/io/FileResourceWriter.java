/*
 * Writes one file's bytes to a given stream, and first throws an IOException with the error text
 * and quoted path when the file is missing or unreadable.
 */
package com.t4l.io;

import com.t4l.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileResourceWriter implements ResourceWriter {
  File file;
  /**
   * Default text comes from the shared strings table; the two-argument constructor replaces it.
   */
  String err = Strings.getDefaultStrings().getString("FileResourceWriter.MissingFile");
  public FileResourceWriter(File file) {
    this.file = file;
  }
  public FileResourceWriter(File file, String err) {
    this.file = file;
    this.err = err;
  }
  public File getFile() {
    return file;
  }
  @Override
  public void outputResource(OutputStream resultStream) throws java.io.IOException {
    if(!file.exists() || !file.canRead()) {
      throw new IOException(err + " \"" + file + "\"");
    }
    MiscIO.writeFileToOutputStream(file, resultStream);
  }

  @Override
  public boolean isComparable() {
    return true;
  }
}
