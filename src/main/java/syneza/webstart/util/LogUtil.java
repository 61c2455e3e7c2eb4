/*
 * Turns a throwable's printed stack trace, causes included, into one string through a
 * StringWriter.
 */
package syneza.webstart.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

	public String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
