package com.t4l.registrar;

import com.t4l.util.win32.registry.Registry;

/**
 * The registration codes of the applications.
 */
public class TrialPeriodRegistrar {
	/**
	 * The stored registration code of the application, or null when there is none. Codes are
	 * stored in the Windows registry, so elsewhere this is null.
	 */
	public static String getCode(String app, int majorVersion, boolean quiet) {
		return Registry.getAppValue(app, majorVersion, Registry.VALUE_REGCODE);
	}
}
