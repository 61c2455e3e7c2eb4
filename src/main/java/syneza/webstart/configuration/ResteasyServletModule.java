package syneza.webstart.configuration;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.ProvidesIntoSet;

import javax.servlet.ServletContextListener;

import org.eclipse.jetty.servlet.ServletHolder;
import org.jboss.resteasy.plugins.guice.GuiceResteasyBootstrapServletContextListener;
import org.jboss.resteasy.plugins.server.servlet.HttpServletDispatcher;

/**
 * Serves every Guice-bound @Path and @Provider class: the bootstrap listener gets the program's
 * injector and registers them with the dispatcher servlet.
 */
public class ResteasyServletModule extends AbstractModule {

	@ProvidesIntoSet
	ServletConfiguration dispatcherServlet() {
		return new ServletConfiguration(new ServletHolder(HttpServletDispatcher.class), "/*");
	}

	@ProvidesIntoSet
	ServletContextListener bootstrapListener(GuiceResteasyBootstrapServletContextListener listener) {
		return listener;
	}
}
