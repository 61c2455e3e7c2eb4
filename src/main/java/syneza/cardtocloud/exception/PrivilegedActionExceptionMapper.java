package syneza.cardtocloud.exception;

import syneza.cardtocloud.BlankCardFoundException;
import syneza.cardtocloud.CardException;
import syneza.cardtocloud.CardNotFoundException;
import syneza.webstart.error.CallbackErrorFactory;

import java.security.PrivilegedActionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers from the exception the privileged card access wrapped: 404 for no card and a blank card,
 * 500 for the rest, with the card error's code (unexpectedError for other causes).
 */
@Provider
public class PrivilegedActionExceptionMapper implements ExceptionMapper<PrivilegedActionException> {
	private final CallbackErrorFactory callbackErrorFactory;
	private final Logger logger;
	@Context
	private HttpServletRequest request;

	@Inject
	public PrivilegedActionExceptionMapper(CallbackErrorFactory callbackErrorFactory, Logger logger) {
		this.callbackErrorFactory = callbackErrorFactory;
		this.logger = logger;
	}

	@Override
	public Response toResponse(PrivilegedActionException exception) {
		Exception cause = exception.getException();
		// A privileged block run inside another wraps its exception twice.
		while (cause instanceof PrivilegedActionException) {
			cause = ((PrivilegedActionException) cause).getException();
		}
		logger.log(Level.WARNING, "Card access failed:", cause);
		Response.Status status = cause instanceof CardNotFoundException || cause instanceof BlankCardFoundException
			? Response.Status.NOT_FOUND : Response.Status.INTERNAL_SERVER_ERROR;
		return Response.status(status)
			.header("Access-Control-Allow-Origin", request.getHeader("Origin"))
			.entity(cause instanceof CardException
				? callbackErrorFactory.createCallbackError(((CardException) cause).getErrorCode(), cause)
				: callbackErrorFactory.createUnexpectedError(cause)).build();
	}
}
