package quicktime.qd;

/** Stand-in for QuickTime for Java's ColorTable: a palette (only passed as null here). */
public class ColorTable {
}
