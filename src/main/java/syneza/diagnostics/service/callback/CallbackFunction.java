package syneza.diagnostics.service.callback;

/**
 * A function the applet calls back by name.
 */
public interface CallbackFunction {
	void invoke(AppletCallbackContext context, Object... params);
}
