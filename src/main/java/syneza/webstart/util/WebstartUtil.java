/*
 * Ends the JVM with the given status through an overridable instance method.
 */
package syneza.webstart.util;

public class WebstartUtil {

	public void systemExit(int status) {
		System.exit(status);
	}
}
