/*
 * Builds an AppletCallbackContext for a requested applet class. It fetches the applet instance
 * from the injected cache and pairs it with the shared CallbackErrorFactory, so callbacks run
 * against that applet can record errors.
 */
package syneza.diagnostics.service.callback;

import syneza.cardtocloud.common.EcoAppletBase;
import syneza.diagnostics.service.EcoAppletCache;
import syneza.webstart.error.CallbackErrorFactory;

import javax.inject.Inject;

public class AppletCallbackContextFactory {
	private final CallbackErrorFactory callbackErrorFactory;
	private final EcoAppletCache hstAppletCache;

	public AppletCallbackContext createContext(Class<? extends EcoAppletBase> appletClass) throws Exception {
		// Any exception from the cache lookup propagates to the caller, and then no context is
		// built.
		EcoAppletBase applet = hstAppletCache.getApplet(appletClass);
		return new AppletCallbackContext(applet, callbackErrorFactory);
	}

	@Inject
	public AppletCallbackContextFactory(CallbackErrorFactory callbackErrorFactory, EcoAppletCache hstAppletCache) {
		this.callbackErrorFactory = callbackErrorFactory;
		this.hstAppletCache = hstAppletCache;
	}
}
