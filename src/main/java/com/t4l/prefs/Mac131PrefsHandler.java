package com.t4l.prefs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import com.t4l.OSTricks;

/**
 * Hooks the Preferences item of the Mac application menu (com.apple.mrj, Java 1.3.1) to a
 * PreferenceHandler. The constructor throws when the hook cannot be installed.
 */
public class Mac131PrefsHandler {
	public Mac131PrefsHandler(final PreferenceHandler handler) throws Exception {
		if (!OSTricks.usingMac) throw new UnsupportedOperationException("Not on a Mac");
		Class utils = Class.forName("com.apple.mrj.MRJApplicationUtils");
		Class prefsClass = Class.forName("com.apple.mrj.MRJPrefsHandler");
		Object listener = java.lang.reflect.Proxy.newProxyInstance(prefsClass.getClassLoader(),
				new Class[] { prefsClass }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("handlePrefs")) handler.preferencesRequested();
						return null;
					}
				});
		utils.getMethod("registerPrefsHandler", new Class[] { prefsClass })
				.invoke(null, new Object[] { listener });
	}
}
