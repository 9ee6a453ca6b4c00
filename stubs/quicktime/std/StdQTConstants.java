package quicktime.std;

/** Stand-in for QuickTime for Java's StdQTConstants: the constants this code names. */
public interface StdQTConstants {
	int kQTFileTypeJPEG = 0x4A504547; // 'JPEG'
}
