package quicktime.std.clocks;

/** Stand-in for QuickTime for Java's TimeRecord: a time value in a time scale. */
public class TimeRecord {
	int scale;
	long value;

	public TimeRecord(int scale, long value) {
		this.scale = scale;
		this.value = value;
	}
}
