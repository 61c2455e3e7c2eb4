/*
 * Guice module that gives the tray classes two named constants, read once at configuration, and
 * binds the About and Help windows.
 */
package syneza.application;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.awt.SystemTray;

/**
 * Binds what the tray classes inject beside the server's settings.
 */
public class ApplicationTrayModule extends AbstractModule {
    @Override
    protected void configure() {
        // Whether the platform offers a system tray, fixed when Guice configures this module.
        bindConstant().annotatedWith(Names.named("does-tray-supported")).to(SystemTray.isSupported());
        bindConstant().annotatedWith(Names.named("user-home")).to(System.getProperty("user.home"));
        bind(AboutPanel.class);
        bind(HelpPanel.class);
    }
}
