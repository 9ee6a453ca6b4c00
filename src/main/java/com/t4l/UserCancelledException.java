package com.t4l;

/**
 * Thrown when the user cancels a long operation.
 */
public class UserCancelledException extends RuntimeException {
}
