/*
 * Builds the system-tray icon and its popup menu. placeTrayIconToSystemTray checks the injected
 * tray-support flag through ApplicationUtil, then builds a menu of About, Logs, Help, a separator
 * and Exit. Each entry gets an ActionListener that opens the about panel, opens the logs folder,
 * opens the help panel or exits with status 0. Failures are logged rather than thrown, so a
 * missing tray or logo never stops the caller.
 */
package syneza.application;

import syneza.webstart.util.WebstartUtil;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that helps as to operate with system tray and native gui of application.
 */
public class ApplicationTrayUtil {
    private static final Logger log = LoggerFactory.getLogger(ApplicationTrayUtil.class);
    /**
     * Resolved as a classpath resource by ApplicationUtil.loadImageByPath, not as a file on disk.
     */
    private static final String LOGO_PATH = "logo.png";
    private final WebstartUtil util;
    private final HelpPanel helpPanel;
    private final AboutPanel aboutPanel;
    private final ApplicationUtil appUtil;

    public void placeTrayIconToSystemTray() {
        try {
            if (appUtil.isTraySupported()) {
                // If createTrayIcon returned null after a logo load failure, SystemTray.add
                // throws, and the catch below logs it.
                appUtil.getSystemTray().add(createTrayIcon());
            } else {
                log.error("action=placeTrayIcon, message=\"System tray is not supported\"");
            }
        } catch (final Exception e) {
            // The exception is passed after the placeholder value, so SLF4J logs its stack trace
            // as well as the message.
            log.error("action=placeTrayIcon, message=\"Exception during tray injection. {}\"", e.getMessage(), e);
        }
    }

    private TrayIcon createTrayIcon() {
        final PopupMenu popup = new PopupMenu();
        popup.add(aboutItem());
        popup.add(logsItem());
        popup.add(helpItem());
        // The separator sets Exit apart from the three informational entries.
        popup.addSeparator();
        popup.add(exitItem());
        return constructTrayIcon(popup);
    }

    private TrayIcon constructTrayIcon(final PopupMenu popup) {
        // Stays null if the logo cannot be read, and the caller then hands null to the tray.
        TrayIcon trayIcon = null;
        try {
            trayIcon = new TrayIcon(appUtil.loadImageByPath(LOGO_PATH), appUtil.getApplicationName(), popup);
            // Scales the logo to whatever icon size the platform tray uses.
            trayIcon.setImageAutoSize(true);
        } catch (final IOException e) {
            log.error("action=constructTray, message=\"{}\"", e.getMessage(), e);
        }
        return trayIcon;
    }

    private MenuItem aboutItem() {
        final MenuItem element = new MenuItem();
        element.setLabel(String.format("About %s", appUtil.getApplicationName()));
        element.addActionListener(aboutAction());
        return element;
    }

    private MenuItem logsItem() {
        final MenuItem element = new MenuItem();
        element.setLabel("Logs");
        element.addActionListener(viewLogsAction());
        return element;
    }

    private MenuItem exitItem() {
        final MenuItem element = new MenuItem();
        element.setLabel("Exit");
        element.addActionListener(exitAction());
        return element;
    }

    private MenuItem helpItem() {
        final MenuItem element = new MenuItem();
        element.setLabel("Help");
        element.addActionListener(helpAction());
        return element;
    }

    private void openLogs() {
        try {
            // Example: with user home /home/u and application name App, the folder opened is
            // /home/u/App/logs.
            appUtil.openFolder(String.format("%s/%s/logs", appUtil.getUserHome(), appUtil.getApplicationName()));
        } catch (final IOException e) {
            // Only the message is logged here, without the stack trace.
            log.error("action=openLogs, message=\"Failed to open directory. Cause: {}\"", e.getMessage());
        }
    }

    private ActionListener aboutAction() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                aboutPanel.createAboutPanel();
            }
        };
    }

    private ActionListener viewLogsAction() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                openLogs();
            }
        };
    }

    private ActionListener helpAction() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                helpPanel.createHelpPanel();
            }
        };
    }

    private ActionListener exitAction() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                log.info("action=exitApplication, message=\"Performing system shut down\"");
                // Status 0 marks a normal exit chosen by the user, unlike the status 1 used on a
                // startup failure.
                util.systemExit(0);
            }
        };
    }

    /**
     * Guice supplies all four collaborators. The menu is built only when placeTrayIconToSystemTray
     * runs, so the panels are not touched until then.
     */
    @Inject
    public ApplicationTrayUtil(final WebstartUtil util,
                               final HelpPanel helpPanel,
                               final AboutPanel aboutPanel,
                               final ApplicationUtil appUtil) {
        this.util = util;
        this.helpPanel = helpPanel;
        this.aboutPanel = aboutPanel;
        this.appUtil = appUtil;
    }
}
