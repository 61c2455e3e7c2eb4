/*
 * Immutable pairing of a Jetty ServletHolder with the path spec it is mapped under;
 * JettyServerModule declares a set binder of these so other modules can contribute servlets.
 */
package syneza.webstart.configuration;

import org.eclipse.jetty.servlet.ServletHolder;

public class ServletConfiguration {
	private final ServletHolder servletHolder;
	private final String pathSpec;
	
	public ServletConfiguration(ServletHolder servletHolder, String pathSpec) {
		this.servletHolder = servletHolder;
		this.pathSpec = pathSpec;
	}
	
	public ServletHolder getServletHolder() {
		return servletHolder;
	}
	
	public String getPathSpec() {
		return pathSpec;
	}
}
