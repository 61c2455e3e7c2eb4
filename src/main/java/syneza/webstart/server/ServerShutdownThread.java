/*
 * run stops the server passed to the constructor and logs the outcome; an exception from stop is
 * caught and logged, not rethrown, so the thread ends normally either way.
 */
package syneza.webstart.server;

import com.google.inject.assistedinject.Assisted;

import javax.inject.Inject;

import org.eclipse.jetty.server.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stops the server; registered as the JVM's shutdown hook.
 */
public class ServerShutdownThread extends Thread {
	private static final Logger log = LoggerFactory.getLogger(ServerShutdownThread.class);

	private final Server server;

	@Override
	public void run() {
		try {
			server.stop();
			log.info("action=stopServer, message=\"Server stopped\"");
		} catch (Exception e) {
			log.error("action=stopServer, message=\"Exception stopping server.\"", e);
		}
	}

	@Inject
	public ServerShutdownThread(@Assisted Server server) {
		// The fixed name identifies this thread in logs.
		super("ServerShutdownThread");
		this.server = server;
	}
}
