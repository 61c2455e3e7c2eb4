package syneza.webstart.server;

public interface ServerManager {

	void startServer() throws Exception;

	/**
	 * The thread that stops the server, for Runtime.addShutdownHook.
	 */
	Thread stopServerTask();
}
