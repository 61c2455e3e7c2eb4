/*
 * Entry point that builds a Guice injector from HstModule with the command-line arguments, gets an
 * HstApp from it and starts the server. If startup throws, the exception is logged as severe and
 * the process exits with status 1 through WebstartUtil.
 */
package syneza.diagnostics.webstart;

import com.google.inject.Guice;
import com.google.inject.Injector;

import syneza.diagnostics.configuration.HstModule;
import syneza.webstart.server.ServerManager;
import syneza.webstart.util.WebstartUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

public class HstApp {
	private final ServerManager serverManager;
	private final WebstartUtil util;
	private final Logger logger;

	@Inject
	public HstApp(ServerManager serverManager, WebstartUtil util, Logger logger) {
		this.serverManager = serverManager;
		this.util = util;
		this.logger = logger;
	}

	public static void main(String[] args) {
		Injector injector = Guice.createInjector(new HstModule(args));
		injector.getInstance(HstApp.class).run();
	}

	public void run() {
		try {
			serverManager.startServer();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception starting server.", e);
			util.systemExit(1);
		}
	}
}
