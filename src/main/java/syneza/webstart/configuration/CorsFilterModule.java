/*
 * Contributes Jetty's CrossOriginFilter on every path, allowing any origin and the six listed HTTP
 * methods.
 */
package syneza.webstart.configuration;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.ProvidesIntoSet;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlets.CrossOriginFilter;

/**
 * Lets a page of any origin call the server.
 */
public class CorsFilterModule extends AbstractModule {

	@ProvidesIntoSet
	FilterConfiguration crossOriginFilter() {
		FilterHolder holder = new FilterHolder(CrossOriginFilter.class);
		holder.setInitParameter(CrossOriginFilter.ALLOWED_ORIGINS_PARAM, "*");
		holder.setInitParameter(CrossOriginFilter.ALLOWED_METHODS_PARAM, "GET,PUT,POST,DELETE,HEAD,OPTIONS");
		// With chaining off, the filter answers CORS preflight requests itself instead of passing
		// them on to the servlets.
		holder.setInitParameter(CrossOriginFilter.CHAIN_PREFLIGHT_PARAM, "false");
		return new FilterConfiguration(holder, "/*");
	}
}
