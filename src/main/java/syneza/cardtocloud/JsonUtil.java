/*
 * Gives a value's toString text, or an empty string for null.
 */
package syneza.cardtocloud;

public final class JsonUtil {

    private JsonUtil() {
    }

    public static String nullToEmpty(Object value) {
        return value == null ? "" : value.toString();
    }
}
