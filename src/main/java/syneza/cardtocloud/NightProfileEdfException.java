/*
 * Unchecked exception with a message and cause, needing no throws clause.
 */
package syneza.cardtocloud;

public class NightProfileEdfException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NightProfileEdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
