package com.t4l.action;

/**
 * Thrown when an action would change a locked object.
 */
public class LockedException extends Exception {
}
