/*
 * Checks download status with two applet calls in order on one context: ensureDownloadStarted,
 * then checkDownloadStatus with the device's serial number and product name passed as a JS object.
 * The callbacks share state through the context's response. "completed" and "save_file_content"
 * each merge their value into one map under deviceInfo and deviceData, while "in_progress" sets an
 * empty map. After each call, checkError stops the sequence on a failure. The returned map is
 * empty while the download is still in progress.
 */
package syneza.diagnostics.service;

import syneza.diagnostics.service.callback.AppletCallbackContext;
import syneza.diagnostics.service.callback.AppletCallbackContextFactory;
import syneza.diagnostics.service.callback.CallbackFunction;
import syneza.diagnostics.service.callback.FailureCallback;
import syneza.diagnostics.service.dto.SimpleJSObjectFactory;
import syneza.diagnostics.service.ext.HstDownloadManagerApplet;
import syneza.webstart.error.CallbackErrorFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class HstDownloadService {
    private final AppletCallbackContextFactory contextFactory;
    private final SimpleJSObjectFactory objectFactory;
    private final CallbackErrorFactory callbackErrorFactory;

    public Map<String, Object> getAlcDownloadStatus(
            String serialNumber,
            String productName) throws Exception {

        AppletCallbackContext context = contextFactory.createContext(HstDownloadManagerApplet.class);
        // Registered once and named in both applet calls, so either step can report failure
        // through it.
        context.addCallbackFunction("failure", new FailureCallback(callbackErrorFactory));

        Map<String, Object> originalDevice = new HashMap<>();
        originalDevice.put("serialNumber", serialNumber);
        originalDevice.put("productName", productName);

        // The download must be started before its status is checked on the same context.
        ensureDownloadStarted(context, "failure");
        checkAlcDownloadStatus(context, originalDevice);

        return (Map<String, Object>) context.getResponse();
    }

    private void ensureDownloadStarted(AppletCallbackContext context, String failureCallback) throws Exception {
        // This callback does nothing; it exists only so the applet has a registered name to call
        // on success.
        context.addCallbackFunction("ensured-download-started", new CallbackFunction() {

            @Override
            public void invoke(AppletCallbackContext context, Object... params) {
            }
        });

        context.invokeAppletMethod("ensureDownloadStarted", "ensured-download-started", failureCallback);
        context.checkError();
    }

    private void checkAlcDownloadStatus(AppletCallbackContext context, Map<String, Object> originalDevice)
            throws Exception {
        context.addCallbackFunction("completed", new CallbackFunction() {

            @Override
            public void invoke(AppletCallbackContext context, Object... params) {
                // Either callback may fire first, and each creates the map if it is missing, so
                // both keys end up in one map. For example, save_file_content followed by
                // completed gives {deviceData, deviceInfo}.
                Map<String, Object> existingContent = (Map<String, Object>) context.getResponse();
                if (existingContent == null) {
                    existingContent = new HashMap<>();
                }
                existingContent.put("deviceInfo", params[0]);
                context.setResponse(existingContent);
            }
        });
        context.addCallbackFunction("save_file_content", new CallbackFunction() {

            @Override
            public void invoke(AppletCallbackContext context, Object... params) {
                // A null file content leaves the response unchanged, so no deviceData key is
                // added.
                if (params[0] != null) {
                    Map<String, Object> existingContent = (Map<String, Object>) context.getResponse();
                    if (existingContent == null) {
                        existingContent = new HashMap<>();
                    }
                    existingContent.put("deviceData", params[0].toString());
                    context.setResponse(existingContent);
                }
            }
        });
        context.addCallbackFunction("in_progress", new CallbackFunction() {

            @Override
            public void invoke(AppletCallbackContext context, Object... params) {
                // An empty map signals "still in progress" to HstServerResource, which answers
                // with 202.
                context.setResponse(Collections.emptyMap());
            }
        });
        // The applet receives the device object and then the callback names in this order:
        // completed, save_file_content, in_progress, failure.
        context.invokeAppletMethod(
                "checkDownloadStatus",
                objectFactory.createJSObject(originalDevice),
                "completed",
                "save_file_content",
                "in_progress",
                "failure");
        context.checkError();
    }

    @Inject
    public HstDownloadService(AppletCallbackContextFactory contextFactory, SimpleJSObjectFactory objectFactory,
            CallbackErrorFactory callbackErrorFactory) {
        this.contextFactory = contextFactory;
        this.objectFactory = objectFactory;
        this.callbackErrorFactory = callbackErrorFactory;
    }

}
