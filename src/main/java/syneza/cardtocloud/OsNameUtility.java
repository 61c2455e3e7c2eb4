/*
 * Reads os.name on each call and checks its lowercased start for mac or linux.
 */
package syneza.cardtocloud;

public class OsNameUtility {

    public String getOsName() {
        return System.getProperty("os.name");
    }

    public boolean isMac() {
        return getOsName().toLowerCase().startsWith("mac");
    }

    public boolean isLinux() {
        return getOsName().toLowerCase().startsWith("linux");
    }
}
