package syneza.diagnostics.service;

import syneza.cardtocloud.common.EcoAppletBase;

import java.util.HashMap;
import java.util.Map;

/**
 * One applet of each class, kept so that a download started by one request is there for the next.
 */
public class EcoAppletCache {
	private final Map<Class<?>, EcoAppletBase> applets = new HashMap<>();

	public synchronized <T extends EcoAppletBase> T getApplet(Class<T> appletClass) throws Exception {
		EcoAppletBase applet = applets.get(appletClass);
		if (applet == null) {
			applet = appletClass.getDeclaredConstructor().newInstance();
			applets.put(appletClass, applet);
		}
		return appletClass.cast(applet);
	}
}
