/*
 * Makes the thread that stops the given server; ServerManagerImpl calls it.
 */
package syneza.webstart.server;

import org.eclipse.jetty.server.Server;

public interface ServerShutdownThreadFactory {

	ServerShutdownThread create(Server server);
}
