/*
 * File helpers: one picks files by name pattern, the other closes a resource and only logs a
 * failure.
 */
package syneza.cardtocloud;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Utils {

    private Utils() {
    }

    /**
     * The files whose name matches the regular expression, in a new list the caller may sort.
     */
    public static List<File> filter(String regex, List<File> files) {
        List<File> result = new ArrayList<>();
        for (File file : files) {
            // matches needs the whole name to fit, so .*\.edf accepts a.edf but not a.edf.bak.
            if (file.getName().matches(regex)) {
                result.add(file);
            }
        }
        return result;
    }

    public static void gracefulClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // A failed close is logged at debug level and swallowed, so the caller never sees it.
            AppletLog.log("Failed to close " + closeable, e);
        }
    }
}
