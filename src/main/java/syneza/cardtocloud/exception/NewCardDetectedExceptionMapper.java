/*
 * Turns a NewCardDetectedException into an HTTP 409 response. It logs the message at warning level
 * and builds the body with CallbackErrorFactory, using the message as the error code.
 */
package syneza.cardtocloud.exception;

import syneza.webstart.error.CallbackErrorFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers 409 with the exception's message (newCardDetected, usedCardDetected) as the error code.
 */
@Provider
public class NewCardDetectedExceptionMapper implements ExceptionMapper<NewCardDetectedException> {
	private final CallbackErrorFactory callbackErrorFactory;
	private final Logger logger;
	/**
	 * JAX-RS injects the current request here, which gives access to the caller's Origin header.
	 */
	@Context
	private HttpServletRequest request;

	@Inject
	public NewCardDetectedExceptionMapper(CallbackErrorFactory callbackErrorFactory, Logger logger) {
		this.callbackErrorFactory = callbackErrorFactory;
		this.logger = logger;
	}

	@Override
	public Response toResponse(NewCardDetectedException exception) {
		logger.log(Level.WARNING, "Card check failed: {0}", exception.getMessage());
		// Echoing the request's Origin lets a browser page from another origin read the error
		// body.
		return Response.status(Response.Status.CONFLICT)
			.header("Access-Control-Allow-Origin", request.getHeader("Origin"))
			.entity(callbackErrorFactory.createCallbackError(exception.getMessage(), exception)).build();
	}
}
