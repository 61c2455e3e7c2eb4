package syneza.webstart.server;

/**
 * Bound by JettyServerModule; nothing calls it yet.
 */
public class StartupPolicy {
}
