/*
 * Error subclass carrying a client-facing error code and a stack-trace string. The JsonAutoDetect
 * settings turn off automatic detection, so Jackson serializes only the two @JsonProperty fields
 * and not Throwable's own properties, and getMessage returns the code.
 */
package syneza.webstart.error;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE,getterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE)
public class CallbackError extends Error {
	private static final long serialVersionUID = 1L;
	
	@JsonProperty
	private final String errorCode;
	@JsonProperty
	private final String errorStackTrace;
	
	public CallbackError(String errorCode, String errorStackTrace) {
		super();
		this.errorCode = errorCode;
		this.errorStackTrace = errorStackTrace;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public String getErrorStackTrace() {
		return errorStackTrace;
	}
	
	@Override
	public String getMessage() {
		return this.errorCode;
	}
}
