/*
 * JAX-RS mapper that turns a thrown CallbackError into an HTTP response. It logs the code and
 * trace, looks the code up in ApplicationError for the status, and returns the error itself as the
 * body, echoing the request's Origin in Access-Control-Allow-Origin.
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

@Provider
public class CallbackErrorMapper implements ExceptionMapper<CallbackError> {
	private final Logger logger;
	private static final int DEFAULT_HTTP_CODE = 500;
	@Context
	private HttpServletRequest request;	
	
	@Override
	public Response toResponse(CallbackError error) {
		logger.log(Level.WARNING, "{0}:\n{1}", new Object[]{error.getMessage(), error.getErrorStackTrace()});
		ApplicationError appError = ApplicationError.getByErrorCode(error.getErrorCode());
		// Unknown or null codes fall back to 500; e.g. deviceChanged maps to 404 and hidError to
		// 500.
		return Response.status(appError == null ? DEFAULT_HTTP_CODE : appError.getHttpCode())
			.entity(error).header("Access-Control-Allow-Origin", request.getHeader("Origin")).build();
	}
	
	@Inject
	public CallbackErrorMapper(Logger logger) {
		this.logger = logger;
	}
}
