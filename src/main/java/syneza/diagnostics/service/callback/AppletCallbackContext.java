package syneza.diagnostics.service.callback;

import syneza.cardtocloud.common.EcoAppletBase;
import syneza.cardtocloud.common.JavascriptInvoker;
import syneza.webstart.error.CallbackError;
import syneza.webstart.error.CallbackErrorFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the page for one applet call: while an applet method runs it is that applet's
 * javascriptInvoker, so the callbacks it names reach the functions added here, which set the
 * response or the error.
 */
public class AppletCallbackContext implements JavascriptInvoker {
	private final EcoAppletBase applet;
	private final CallbackErrorFactory callbackErrorFactory;
	private final Map<String, CallbackFunction> callbackFunctions = new HashMap<>();
	private Object response;
	private CallbackError error;

	public AppletCallbackContext(EcoAppletBase applet, CallbackErrorFactory callbackErrorFactory) {
		this.applet = applet;
		this.callbackErrorFactory = callbackErrorFactory;
	}

	public void addCallbackFunction(String name, CallbackFunction function) {
		callbackFunctions.put(name, function);
	}

	/**
	 * Calls the applet's public method of that name and argument count. An exception the method
	 * throws becomes an unexpected CallbackError.
	 */
	public void invokeAppletMethod(String methodName, Object... args) throws Exception {
		Method method = findMethod(methodName, args.length);
		synchronized (applet) {
			applet.setJavascriptInvoker(this);
			try {
				method.invoke(applet, args);
			} catch (InvocationTargetException e) {
				throw callbackErrorFactory.createUnexpectedError(e.getCause());
			} finally {
				applet.setJavascriptInvoker(null);
			}
		}
	}

	private Method findMethod(String methodName, int argumentCount) throws NoSuchMethodException {
		for (Method method : applet.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == argumentCount) {
				return method;
			}
		}
		throw new NoSuchMethodException(applet.getClass().getName() + "." + methodName);
	}

	@Override
	public void invokeCallback(String callbackName, Object... args) {
		CallbackFunction function = callbackFunctions.get(callbackName);
		if (function == null) {
			throw new IllegalStateException("No callback function " + callbackName);
		}
		function.invoke(this, args);
	}

	@Override
	public void setToChunkedSubstrings(String memberName, StringBuffer data) {
		invokeCallback(memberName, data);
	}

	public Object getResponse() {
		return response;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public void setError(CallbackError error) {
		this.error = error;
	}

	/**
	 * Throws the error a failure callback set.
	 */
	public void checkError() {
		if (error != null) {
			throw error;
		}
	}
}
