package quicktime.app.time;

/**
 * Stand-in for QuickTime for Java's TaskAllMovies, which gives open movies processor time. The
 * stand-in's movies run on their own clock, so there is nothing to do.
 */
public class TaskAllMovies {
	public static void addMovieAndStart() {
	}

	public static void removeMovie() {
	}
}
