package quicktime;

/** Stand-in for QuickTime for Java's QTNullPointerException: a QuickTime object used after disposal. */
public class QTNullPointerException extends NullPointerException {
}
