/*
 * Starts and polls initialization of an HST device through HSTInitializationApplet. Each public
 * call creates its own callback context and passes serialNumber and productName as a JS object. It
 * registers named callbacks and calls checkError, so an applet failure surfaces as an exception.
 * startInitialization returns a fixed {allOk: true} once the start call raises no error.
 * isInitializationComplete turns the completed and stillInProgress callbacks into
 * OperationProgress values.
 */
package syneza.diagnostics.service;

import syneza.cardtocloud.hst.initialization.HSTInitializationApplet;
import syneza.diagnostics.service.callback.AppletCallbackContext;
import syneza.diagnostics.service.callback.AppletCallbackContextFactory;
import syneza.diagnostics.service.callback.CallbackFunction;
import syneza.diagnostics.service.callback.FailureCallback;
import syneza.diagnostics.service.callback.SimpleSuccessCallback;
import syneza.diagnostics.service.dto.SimpleJSObjectFactory;
import syneza.webstart.error.CallbackErrorFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class HstInitializationService {
    private final AppletCallbackContextFactory contextFactory;
    private final SimpleJSObjectFactory objectFactory;
    private final CallbackErrorFactory callbackErrorFactory;

    public Map<String, Object> startInitialization(String serialNumber, String productName) throws Exception {
        return invokeInitialization(serialNumber, productName);
    }

    private Map<String, Object> invokeInitialization(String serialNumber, String productName) throws Exception {
        AppletCallbackContext context = contextFactory.createContext(HSTInitializationApplet.class);

        Map<String, Object> values = new HashMap<>();
        values.put("serialNumber", serialNumber);
        values.put("productName", productName);
        context.addCallbackFunction("success", new SimpleSuccessCallback());
        context.addCallbackFunction("failure", new FailureCallback(callbackErrorFactory));
        // After the values object, the callback names are passed in the order success, failure.
        context.invokeAppletMethod("startInitialization", objectFactory.createJSObject(values), "success", "failure");
        context.checkError();

        // Whatever the success callback recorded is not used; the result is fixed once checkError
        // has passed.
        return Collections.singletonMap("allOk", Boolean.TRUE);
    }

    public boolean isInitializationComplete(String serialNumber, String productName) throws Exception {
        AppletCallbackContext context = contextFactory.createContext(HSTInitializationApplet.class);

        Map<String, Object> values = new HashMap<>();
        values.put("serialNumber", serialNumber);
        values.put("productName", productName);
        // Each status callback stores an OperationProgress on the context, and that value is read
        // after checkError.
        context.addCallbackFunction("completed", new CallbackFunction() {

            @Override
            public void invoke(AppletCallbackContext context, Object... params) {
                context.setResponse(OperationProgress.COMPLETED);
            }
        });
        context.addCallbackFunction("stillInProgress", new CallbackFunction() {

            @Override
            public void invoke(AppletCallbackContext context, Object... params) {
                context.setResponse(OperationProgress.STILL_IN_PROGRESS);
            }

        });
        context.addCallbackFunction("failure", new FailureCallback(callbackErrorFactory));
        context.invokeAppletMethod(
                "checkInitializationStatus",
                objectFactory.createJSObject(values),
                "completed",
                "stillInProgress",
                "failure");

        context.checkError();
        // COMPLETED gives true, which the resource answers with 204; STILL_IN_PROGRESS gives
        // false, answered with 202.
        return ((OperationProgress) context.getResponse()).isCompleted();
    }

    @Inject
    public HstInitializationService(
            AppletCallbackContextFactory contextFactory,
            SimpleJSObjectFactory objectFactory,
            CallbackErrorFactory callbackErrorFactory) {
        this.contextFactory = contextFactory;
        this.objectFactory = objectFactory;
        this.callbackErrorFactory = callbackErrorFactory;
    }

}
