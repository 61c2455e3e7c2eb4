/*
 * Last-resort mapper: JAX-RS picks the mapper for the nearest exception superclass, so this one
 * sees only exceptions that no more specific mapper covers. Each is logged at SEVERE with its
 * stack trace, and the body is always an unexpected-error callback.
 */
package syneza.webstart.error;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers any exception that no other mapper takes with 500 and unexpectedError; JAX-RS's own
 * answers, such as 404 for an unknown path, keep their status.
 */
@Provider
public class UnhandledExceptionMapper implements ExceptionMapper<Exception> {
	private final CallbackErrorFactory callbackErrorFactory;
	private final Logger logger;
	@Context
	private HttpServletRequest request;

	@Inject
	public UnhandledExceptionMapper(CallbackErrorFactory callbackErrorFactory, Logger logger) {
		this.callbackErrorFactory = callbackErrorFactory;
		this.logger = logger;
	}

	@Override
	public Response toResponse(Exception exception) {
		logger.log(Level.SEVERE, "Unexpected error:", exception);
		// A NotFoundException for an unknown path keeps 404 here, though the body still carries
		// unexpectedError rather than the original response's entity.
		int status = exception instanceof WebApplicationException
			? ((WebApplicationException) exception).getResponse().getStatus()
			: Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
		// The type is set explicitly so the error body is written as JSON whatever the request
		// accepted.
		return Response.status(status).type(MediaType.APPLICATION_JSON)
			.header("Access-Control-Allow-Origin", request.getHeader("Origin"))
			.entity(callbackErrorFactory.createUnexpectedError(exception)).build();
	}
}
