/*
 * Boots the application: main builds a Guice injector from EmbeddedMainModule and asks it for a
 * fully wired ApplicationInitializer, then calls run. run places the tray icon, then starts the
 * server, and only after that registers the server's stop task as a JVM shutdown hook. Any
 * exception on this path is logged and ends the process with status 1.
 */
package syneza.application;

import com.google.inject.Guice;
import com.google.inject.Injector;

import syneza.webstart.server.ServerManager;
import syneza.webstart.util.WebstartUtil;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry-point of application.
 */
public class ApplicationInitializer {
    private static final Logger log = LoggerFactory.getLogger(ApplicationInitializer.class);
    private final ServerManager serverManager;
    private final ApplicationTrayUtil tray;
    private final WebstartUtil util;

    public static void main(final String[] args) {
        final Injector injector = Guice.createInjector(new EmbeddedMainModule());
        injector.getInstance(ApplicationInitializer.class).run();
    }

    public void run() {
        try {
            tray.placeTrayIconToSystemTray();
            serverManager.startServer();
            Runtime.getRuntime().addShutdownHook(serverManager.stopServerTask());
        } catch (final Exception e) {
            log.error("action=applicationStart, message=\"Exception starting server.\"", e);
            // The tray icon may already be showing when a server start failure leads here.
            util.systemExit(1);
        }
    }

    @Inject
    public ApplicationInitializer(final ServerManager serverManager,
                                  final ApplicationTrayUtil tray,
                                  final WebstartUtil util) {
        this.serverManager = serverManager;
        this.tray = tray;
        this.util = util;
    }
}
