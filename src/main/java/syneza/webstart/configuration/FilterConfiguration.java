/*
 * Pairs a Jetty filter holder with its path pattern; modules contribute these to a set that
 * ConfiguredServerProvider installs.
 */
package syneza.webstart.configuration;

import org.eclipse.jetty.servlet.FilterHolder;

public class FilterConfiguration {
	private final FilterHolder filterHolder;
	private final String pathSpec;

	public FilterConfiguration(FilterHolder filterHolder, String pathSpec) {
		this.filterHolder = filterHolder;
		this.pathSpec = pathSpec;
	}

	public FilterHolder getFilterHolder() {
		return filterHolder;
	}

	public String getPathSpec() {
		return pathSpec;
	}
}
