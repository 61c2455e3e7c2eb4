package syneza.diagnostics.service.callback;

/**
 * Keeps the applet's first answer as the response.
 */
public class SimpleSuccessCallback implements CallbackFunction {

	@Override
	public void invoke(AppletCallbackContext context, Object... params) {
		context.setResponse(params.length > 0 ? params[0] : null);
	}
}
