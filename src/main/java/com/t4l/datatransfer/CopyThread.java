package com.t4l.datatransfer;

/**
 * Puts an object on the clipboard on a thread of its own.
 */
public class CopyThread extends Thread {
    Object obj;

    public CopyThread(Object obj) {
        super("Copy to Clipboard");
        this.obj = obj;
    }

    public void run() {
        ClipboardManager.setClipboardContents(obj);
    }
}
