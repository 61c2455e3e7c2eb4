/*
 * Catches Jackson parse errors and answers 400 Bad Request with a CallbackError body built by
 * CallbackErrorFactory, logging the exception as a warning and echoing the caller's Origin header.
 */
package syneza.webstart.error;

import com.fasterxml.jackson.core.JsonParseException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Provider of {@link ExceptionMapper} to handle JSON-parsing errors by returning a {@link CallbackError}.
 */
@Provider
public class JsonParseExceptionMapper implements ExceptionMapper<JsonParseException> {
	private final CallbackErrorFactory callbackErrorFactory;
	private final Logger logger;
	@Context
	private HttpServletRequest request;	

	@Inject
	public JsonParseExceptionMapper(CallbackErrorFactory callbackErrorFactory, Logger logger) {
		this.callbackErrorFactory = callbackErrorFactory;
		this.logger = logger;
	}

	@Override
	public Response toResponse(JsonParseException exception) {
		logger.log(Level.WARNING, "Invalid Input:", exception);
		// The status is fixed at 400 although the body carries the unexpectedError code, which
		// ApplicationError maps to 500; CallbackErrorMapper plays no part because the error is
		// returned as the body, not thrown.
		return Response.status(Response.Status.BAD_REQUEST)
			.header("Access-Control-Allow-Origin", request.getHeader("Origin"))
			.entity(callbackErrorFactory.createUnexpectedError(exception)).build();
	}
}
