/*
 * Top-level Guice module for the webstart server. It binds every entry of
 * webstart-server.properties as a Named string, then installs the Jetty, RESTEasy and CORS
 * modules, and adds the auto-shutdown filter module only when the constructor flag is true.
 */
package syneza.webstart.configuration;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebstartServerModule extends AbstractModule {
	private static final Logger log = LoggerFactory.getLogger(WebstartServerModule.class);

	private final boolean enableAutoShutdown;

	public WebstartServerModule(boolean enableAutoShutdown) {
		this.enableAutoShutdown = enableAutoShutdown;
	}

	@Override
	protected void configure() {
		Names.bindProperties(binder(), fromClasspath("/webstart-server.properties"));
		install(new JettyServerModule());
		install(new ResteasyServletModule());
		install(new CorsFilterModule());
		if(enableAutoShutdown) {
			install(new AutoShutdownFilterModule());
		}
		
		log.info("SERVER.AUTO.SHUTDOWN.ENABLED = {}", enableAutoShutdown);
	}

	private Properties fromClasspath(String filename) {
		Properties properties = new Properties();
		// A missing resource gives a null stream, and Properties.load throws NullPointerException
		// on it, which is not caught here, so configuration fails.
		try (InputStream in = getClass().getResourceAsStream(filename)) {
			properties.load(in);
		} catch (IOException e) {
			// I/O failures abort configure with an unchecked exception naming the file.
			throw new RuntimeException(String.format("Cannot load classpath properties. filename=%s", filename), e);
		}
		return properties;
	}
}
