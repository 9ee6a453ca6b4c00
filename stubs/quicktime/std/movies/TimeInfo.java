package quicktime.std.movies;

/** Stand-in for QuickTime for Java's TimeInfo: a time and a duration in movie units. */
public class TimeInfo {
	public final int time, duration;

	TimeInfo(int time, int duration) {
		this.time = time;
		this.duration = duration;
	}
}
