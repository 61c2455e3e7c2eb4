/*
 * Assembles the Jetty server from the multibound sets. get adds every listener, filter and servlet
 * to the injected context handler and installs that handler on the server. Listeners, filters and
 * servlets contributed by any module reach the server only through this method.
 */
package syneza.webstart.server;

import syneza.webstart.configuration.FilterConfiguration;
import syneza.webstart.configuration.ServletConfiguration;

import java.util.EnumSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The server of JettyServerModule with one context that holds every filter, servlet and listener of
 * the multibinders.
 */
public class ConfiguredServerProvider implements Provider<Server> {
	private final Server server;
	private final ServletContextHandler handler;
	private final Set<FilterConfiguration> filters;
	private final Set<ServletConfiguration> servlets;
	private final Set<ServletContextListener> listeners;

	@Override
	public Server get() {
		for (ServletContextListener listener : listeners) {
			handler.addEventListener(listener);
		}
		for (FilterConfiguration filter : filters) {
			// REQUEST only, so forwards, includes and error dispatches bypass these filters; for
			// example, they do not reset the idle timer.
			handler.addFilter(filter.getFilterHolder(), filter.getPathSpec(), EnumSet.of(DispatcherType.REQUEST));
		}
		for (ServletConfiguration servlet : servlets) {
			handler.addServlet(servlet.getServletHolder(), servlet.getPathSpec());
		}
		// Replaces any handler the server had, making this context its single handler.
		server.setHandler(handler);
		return server;
	}

	@Inject
	public ConfiguredServerProvider(Server server, ServletContextHandler handler, Set<FilterConfiguration> filters,
			Set<ServletConfiguration> servlets, Set<ServletContextListener> listeners) {
		this.server = server;
		this.handler = handler;
		this.filters = filters;
		this.servlets = servlets;
		this.listeners = listeners;
	}
}
