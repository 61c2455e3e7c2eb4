/*
 * Root Guice module for the recorder service. It binds the REST resource, the applet cache, the
 * configured ObjectMapper and the JSON provider as singletons, and exposes the command-line
 * arguments under the name command-line-args. The shared server setup comes in through
 * WebstartServerModule.
 */
package syneza.diagnostics.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

import syneza.diagnostics.jaxrs.HstServerResource;
import syneza.diagnostics.service.EcoAppletCache;
import syneza.webstart.annotations.Configured;
import syneza.webstart.configuration.WebstartServerModule;

import javax.inject.Singleton;

import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Root Guice module of HstApp: the recorder jobs at the server root. It has no window to close, so
 * it ends by itself when idle.
 */
public class HstModule extends AbstractModule {
	private final String[] args;

	public HstModule(String[] args) {
		this.args = args;
	}

	@Override
	protected void configure() {
		// One resource instance serves every request, so any state it keeps is shared across all
		// of them.
		bind(HstServerResource.class).in(Singleton.class);
		bind(EcoAppletCache.class).in(Singleton.class);
		bind(ObjectMapper.class).annotatedWith(Configured.class).toProvider(ConfiguredObjectMapperProvider.class).in(Singleton.class);
		bind(JacksonConfig.class);
		bind(JacksonJaxbJsonProvider.class).in(Scopes.SINGLETON);
		bind(String[].class).annotatedWith(Names.named("command-line-args")).toInstance(args);
		install(new WebstartServerModule(true));
	}

	@Provides
	ServletContextHandler servletContextHandler() {
		// This binding is unscoped, so each injection gets a fresh handler mounted at the root
		// path.
		final ServletContextHandler handler = new ServletContextHandler();
		handler.setContextPath("/");
		return handler;
	}
}
