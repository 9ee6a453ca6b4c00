package quicktime.std.movies.media;

import java.io.Serializable;

/** Stand-in for QuickTime for Java's HandlerInfo: the kind of a media ('vide', 'soun', 'musi'). */
public class HandlerInfo implements Serializable {
	public int subType;

	HandlerInfo(int subType) {
		this.subType = subType;
	}
}
