/*
 * Static helper that forwards the closing of any Closeable to Utils.gracefulClose; it cannot be
 * instantiated.
 */
package syneza.cardtocloud.hst.common;

import syneza.cardtocloud.Utils;

import java.io.Closeable;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        Utils.gracefulClose(closeable);
    }
}
