package com.t4l.swing;

/**
 * Shows the progress of a long operation and lets the user cancel it.
 */
public interface FeedbackMonitor {
}
