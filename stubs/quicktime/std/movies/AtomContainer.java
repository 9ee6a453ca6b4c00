package quicktime.std.movies;

/** Stand-in for QuickTime for Java's AtomContainer: settings as bytes (plain text here). */
public class AtomContainer {
	byte[] bytes;

	public AtomContainer(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
