/*
 * Uses reflection, so the code needs no Apple classes at compile time, to register a dynamic proxy
 * as the Mac application's listener and to turn on its Preferences menu item. When that item is
 * chosen, the proxy calls the handler and marks the event handled; it ignores every other listener
 * call. A missing class or method surfaces as an exception from the constructor.
 */
package com.t4l.prefs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import com.t4l.OSTricks;

/**
 * Hooks the Preferences item of the Mac application menu (com.apple.eawt, Java 1.4.1 and
 * later) to a PreferenceHandler. The constructor throws when the hook cannot be installed.
 */
public class Mac141PrefsHandler {
	public Mac141PrefsHandler(final PreferenceHandler handler) throws Exception {
		if (!OSTricks.usingMac) throw new UnsupportedOperationException("Not on a Mac");
		Class appClass = Class.forName("com.apple.eawt.Application");
		Class listenerClass = Class.forName("com.apple.eawt.ApplicationListener");
		// The shared Application instance comes from its static getApplication method.
		Object app = appClass.getMethod("getApplication", new Class[0]).invoke(null, new Object[0]);
		Object listener = java.lang.reflect.Proxy.newProxyInstance(listenerClass.getClassLoader(),
				new Class[] { listenerClass }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("handlePreferences")) {
							handler.preferencesRequested();
							// Marks the event handled by calling setHandled(true) on the event
							// passed as the first argument.
							args[0].getClass().getMethod("setHandled", new Class[] { Boolean.TYPE })
									.invoke(args[0], new Object[] { Boolean.TRUE });
						}
						return null;
					}
				});
		// The menu item is enabled before the listener is added.
		appClass.getMethod("setEnabledPreferencesMenu", new Class[] { Boolean.TYPE })
				.invoke(app, new Object[] { Boolean.TRUE });
		appClass.getMethod("addApplicationListener", new Class[] { listenerClass })
				.invoke(app, new Object[] { listener });
	}
}
