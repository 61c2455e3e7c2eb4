package syneza.application;

import java.awt.Desktop;
import java.awt.SystemTray;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to work with java tray and gui.
 */
public class ApplicationUtil {
    private static final Logger log = LoggerFactory.getLogger(ApplicationUtil.class);

    /**
     * Comes from the binding named does-tray-supported and is not rechecked against
     * SystemTray.isSupported here.
     */
    private final boolean traySupported;
    private final String applicationName;
    private final String userHome;
    private final String applicationVersion;
    private final String appCopyright;

    @Inject
    public ApplicationUtil(@Named("does-tray-supported") final boolean traySupported,
                           @Named("app-name") final String applicationName,
                           @Named("user-home") final String userHome,
                           @Named("cloud.connect.version") final String applicationVersion,
                           @Named("app-copyright") final String appCopyright) {
        this.traySupported = traySupported;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
        this.appCopyright = appCopyright;
        this.userHome = userHome;
    }

    public SystemTray getSystemTray() {
        return SystemTray.getSystemTray();
    }

    public String getUserHome() {
        return userHome;
    }

    public InputStream loadResourceByPath(final String path) {
        // Returns null when no resource of that name is on the class path.
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    public BufferedImage loadImage(final InputStream is) throws IOException {
        // ImageIO.read returns null when no registered reader recognises the data, and throws
        // IllegalArgumentException for a null stream.
        return ImageIO.read(is);
    }

    public BufferedImage loadImageByPath(final String path) throws IOException {
        // try-with-resources closes the stream once the image is read; a null resource is simply
        // not closed.
        try (InputStream is = loadResourceByPath(path)) {
            return loadImage(is);
        }
    }

    public void openFolder(final String path) throws IOException {
        if (Desktop.isDesktopSupported()) {
            // Desktop.open throws IllegalArgumentException if the folder does not exist, and
            // IOException if no application can open it; only the latter is declared.
            Desktop.getDesktop().open(new File(path));
        } else {
            // An unsupported desktop is only logged, so the caller sees no error.
            log.error("action=openFolder, message=\"Desktop is not supported.\"");
        }
    }

    public boolean isTraySupported() {
        return traySupported;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getAppCopyright() {
        return appCopyright;
    }
}
