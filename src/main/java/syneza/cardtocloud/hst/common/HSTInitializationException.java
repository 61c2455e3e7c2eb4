/*
 * A recorder failure whose CardException error code always comes from
 * ApplicationError.INITIALIZATION_ERROR; only the message varies.
 */
package syneza.cardtocloud.hst.common;

import syneza.webstart.error.ApplicationError;

public class HSTInitializationException extends HSTExceptionBase {
    private static final long serialVersionUID = 1L;

    public HSTInitializationException(String message) {
        super(ApplicationError.INITIALIZATION_ERROR, message);
    }
}
