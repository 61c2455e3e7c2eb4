/*
 * Starts the injected Jetty server and logs one address line per connector, then hands out a
 * thread, built by the factory from the same server, that stops it when run. startServer must
 * return before the logged ports mean anything, since local ports are read only after start.
 */
package syneza.webstart.server;

import syneza.webstart.annotations.Configured;

import javax.inject.Inject;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerManagerImpl implements ServerManager {
	private static final Logger log = LoggerFactory.getLogger(ServerManagerImpl.class);

	private final Server server;
	private final ServerShutdownThreadFactory shutdownThreadFactory;

	@Override
	public void startServer() throws Exception {
		server.start();
		for (Connector connector : server.getConnectors()) {
			ServerConnector serverConnector = (ServerConnector) connector;
			// A default protocol name starting with "SSL" logs https; any other name, such as
			// HTTP/1.1, logs http.
			String scheme = serverConnector.getDefaultProtocol().startsWith("SSL") ? "https" : "http";
			log.info("action=startServer, message=\"Server started at {}://{}:{}\"", scheme, serverConnector.getHost(), serverConnector.getLocalPort());
		}
	}

	@Override
	public Thread stopServerTask() {
		return shutdownThreadFactory.create(server);
	}

	@Inject
	public ServerManagerImpl(@Configured Server server, ServerShutdownThreadFactory shutdownThreadFactory) {
		this.server = server;
		this.shutdownThreadFactory = shutdownThreadFactory;
	}
}
