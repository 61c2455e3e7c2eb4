/*
 * Builds CallbackError instances from a code plus either a ready stack-trace string or a
 * Throwable, whose trace LogUtil renders to text. createUnexpectedError uses the fixed code
 * unexpectedError, which ApplicationError maps to status 500.
 */
package syneza.webstart.error;

import syneza.webstart.util.LogUtil;

import javax.inject.Inject;

public class CallbackErrorFactory {
	public static final String UNEXPECTED_ERROR_CODE = "unexpectedError";
	private final LogUtil logUtil;

	public CallbackError createCallbackError(String errorCode, String errorStackTrace) {
		return new CallbackError(errorCode, errorStackTrace);
	}

	public CallbackError createCallbackError(String errorCode, Throwable t) {
		return new CallbackError(errorCode, logUtil.getStackTrace(t));
	}

	public CallbackError createUnexpectedError(Throwable t) {
		return new CallbackError(UNEXPECTED_ERROR_CODE, logUtil.getStackTrace(t));
	}

	@Inject
	public CallbackErrorFactory(LogUtil logUtil) {
		this.logUtil = logUtil;
	}
}
