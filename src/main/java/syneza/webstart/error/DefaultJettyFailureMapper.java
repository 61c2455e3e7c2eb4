/*
 * Maps RESTEasy Failure exceptions to responses whose status is the failure's own error code, logs
 * each one as a warning and echoes the request's Origin header for cross-origin callers.
 */
package syneza.webstart.error;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.spi.Failure;

/**
 * Handles failures from the resteasy layer and returns them as a plain-text response.
 *
 */
@Provider
public class DefaultJettyFailureMapper implements ExceptionMapper<Failure> {
	private final Logger logger;
	@Context
	private HttpServletRequest request;	

	@Override
	public Response toResponse(Failure failure) {
		logger.log(Level.WARNING, "Invalid Request:", failure);
		// The content type is set to text/plain while the entity is the Failure object itself, so
		// its rendering depends on the writer RESTEasy picks for that type.
		return Response.status(failure.getErrorCode())
			.header("Access-Control-Allow-Origin", request.getHeader("Origin"))
			.header("content-type", MediaType.TEXT_PLAIN).entity(failure).build();
	}
	
	@Inject
	public DefaultJettyFailureMapper(Logger logger) {
		this.logger = logger;
	}
}
