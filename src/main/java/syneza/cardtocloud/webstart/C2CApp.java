/*
 * Entry point. It builds a Guice injector from MainModule with the command-line arguments, gets a
 * C2CApp with its ServerManager, WebstartUtil and Logger injected, and starts the server. If
 * startup throws, the exception is logged at SEVERE and the process ends through
 * util.systemExit(1).
 */
package syneza.cardtocloud.webstart;

import com.google.inject.Guice;
import com.google.inject.Injector;

import syneza.cardtocloud.configuration.MainModule;
import syneza.webstart.server.ServerManager;
import syneza.webstart.util.WebstartUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

public class C2CApp {

    private final ServerManager serverManager;
    private final WebstartUtil util;
    private final Logger logger;

    public static void main(String args[]){
        Injector injector = Guice.createInjector(new MainModule(args));
        injector
            .getInstance(C2CApp.class)
            .run();
    }

    public void run(){
        try{
            serverManager.startServer();
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Exception starting server.", e);
            // Exits with status 1, so a launcher can tell a failed server start from a normal
            // exit.
            util.systemExit(1);
        }
    }


    @Inject
    public C2CApp(ServerManager serverManager, WebstartUtil util, Logger logger) {
        this.serverManager = serverManager;
        this.util = util;
        this.logger = logger;
    }

}
