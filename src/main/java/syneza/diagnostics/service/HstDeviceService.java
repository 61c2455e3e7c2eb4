/*
 * Gets device information by calling getDeviceInformation on one of two applets:
 * HstDownloadManagerApplet when startDownload is true, HSTInitializationApplet otherwise. The
 * applet answers through callbacks registered on the context under the names "success" and
 * "failure", and those names are passed to invokeAppletMethod. checkError runs before the response
 * is read, so a reported failure surfaces as an exception rather than a bad cast.
 */
package syneza.diagnostics.service;

import syneza.cardtocloud.hst.common.HSTDeviceInformation;
import syneza.cardtocloud.hst.initialization.HSTInitializationApplet;
import syneza.diagnostics.service.callback.AppletCallbackContext;
import syneza.diagnostics.service.callback.AppletCallbackContextFactory;
import syneza.diagnostics.service.callback.FailureCallback;
import syneza.diagnostics.service.callback.SimpleSuccessCallback;
import syneza.diagnostics.service.ext.HstDownloadManagerApplet;
import syneza.webstart.error.CallbackErrorFactory;

import javax.inject.Inject;

public class HstDeviceService {

    private final AppletCallbackContextFactory contextFactory;
    private final CallbackErrorFactory callbackErrorFactory;

    public HSTDeviceInformation getHstDeviceInformation(boolean startDownload) throws Exception {
        AppletCallbackContext context = contextFactory.createContext(startDownload ? HstDownloadManagerApplet.class : HSTInitializationApplet.class);

        context.addCallbackFunction("success", new SimpleSuccessCallback());
        context.addCallbackFunction("failure", new FailureCallback(callbackErrorFactory));

        context.invokeAppletMethod("getDeviceInformation", "success", "failure");
        context.checkError();

        // The cast relies on the response left on the context by the success path being an
        // HSTDeviceInformation.
        return (HSTDeviceInformation) context.getResponse();
    }

    @Inject
    public HstDeviceService(AppletCallbackContextFactory contextFactory, CallbackErrorFactory callbackErrorFactory) {
        this.contextFactory = contextFactory;
        this.callbackErrorFactory = callbackErrorFactory;
    }
}
