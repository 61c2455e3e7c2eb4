/*
 * A JAX-RS ContextResolver that hands the one @Configured ObjectMapper to the JSON provider. The
 * type argument is ignored, so every class is written with the same mapper configuration.
 */
package syneza.diagnostics.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;

import syneza.webstart.annotations.Configured;

import javax.inject.Inject;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * Gives the JSON provider the configured object mapper, which writes HSTDeviceInformation.
 */
@Provider
public class JacksonConfig implements ContextResolver<ObjectMapper> {
	private final ObjectMapper objectMapper;

	@Override
	public ObjectMapper getContext(Class<?> type) {
		return objectMapper;
	}

	@Inject
	public JacksonConfig(@Configured ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}
}
