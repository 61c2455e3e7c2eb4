/*
 * Turns a failure callback's loose arguments into a CallbackError and stores it on the callback
 * context, taking the first argument as the error code and the second as the stack trace.
 */
package syneza.diagnostics.service.callback;

import syneza.webstart.error.CallbackErrorFactory;

public class FailureCallback implements CallbackFunction {
	private final CallbackErrorFactory callbackErrorFactory;

	@Override
	public void invoke(AppletCallbackContext context, Object... params) {
		// These defaults stay when an argument is absent or null; e.g. params = {"hidError"}
		// yields code hidError and an empty trace.
		String errorCode = "";
		String errorStackTrace = "";
		if (params.length > 0 && params[0] != null) {
			errorCode = params[0].toString();
		}
		if(params.length > 1 && params[1] != null) {
			errorStackTrace = params[1].toString();
		}
		context.setError(callbackErrorFactory.createCallbackError(errorCode, errorStackTrace));
	}

	public FailureCallback(CallbackErrorFactory callbackErrorFactory) {
		this.callbackErrorFactory = callbackErrorFactory;
	}
}
