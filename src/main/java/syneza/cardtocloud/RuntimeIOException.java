/*
 * Unchecked exception whose cause must be an IOException, so I/O failures can pass without throws
 * clauses.
 */
package syneza.cardtocloud;

import java.io.IOException;

public class RuntimeIOException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RuntimeIOException(String message, IOException cause) {
        super(message, cause);
    }
}
