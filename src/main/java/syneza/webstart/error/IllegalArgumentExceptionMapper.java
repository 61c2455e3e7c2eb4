/*
 * Also takes subclasses such as NumberFormatException when no closer mapper exists. A
 * NumberFormatException for input "x" yields 400 with that message as its code. The stack trace
 * goes to the log at WARNING.
 */
package syneza.webstart.error;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers invalid input, such as a missing query parameter, with 400 and the exception's message as
 * the error code.
 */
@Provider
public class IllegalArgumentExceptionMapper implements ExceptionMapper<IllegalArgumentException> {
	private final CallbackErrorFactory callbackErrorFactory;
	private final Logger logger;
	@Context
	private HttpServletRequest request;

	@Inject
	public IllegalArgumentExceptionMapper(CallbackErrorFactory callbackErrorFactory, Logger logger) {
		this.callbackErrorFactory = callbackErrorFactory;
		this.logger = logger;
	}

	@Override
	public Response toResponse(IllegalArgumentException exception) {
		logger.log(Level.WARNING, "Invalid Input:", exception);
		return Response.status(Response.Status.BAD_REQUEST)
			.header("Access-Control-Allow-Origin", request.getHeader("Origin"))
			.entity(callbackErrorFactory.createCallbackError(exception.getMessage(), exception)).build();
	}
}
