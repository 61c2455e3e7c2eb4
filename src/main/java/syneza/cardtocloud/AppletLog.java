package syneza.cardtocloud;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of the card and recorder code. log() writes detail that is kept at debug level; logAlways()
 * writes what must always reach the log.
 */
public final class AppletLog {
    private static final Logger log = LoggerFactory.getLogger(AppletLog.class);

    private AppletLog() {
    }

    public static void log(String message) {
        log.debug(message);
    }

    public static void log(String message, Throwable t) {
        log.debug(message, t);
    }

    public static void logAlways(String message, Throwable t) {
        log.warn(message, t);
    }
}
