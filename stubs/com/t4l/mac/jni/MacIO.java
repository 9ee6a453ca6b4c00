// Stand-in for the Mac's native file services (JNI), which no machine here runs.
package com.t4l.mac.jni;

import java.io.IOException;

/**
 * Mac-only file services. The iPod conversion needs the Mac's own movie tools, which are not
 * part of this library: here it reports that nothing was converted.
 */
public class MacIO {
	public static boolean convertForIPod(String source, String dest) throws IOException {
		return false;
	}
}
