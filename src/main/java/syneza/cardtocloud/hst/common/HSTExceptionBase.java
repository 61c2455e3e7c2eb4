package syneza.cardtocloud.hst.common;

import syneza.cardtocloud.CardException;
import syneza.webstart.error.ApplicationError;

/**
 * A recorder failure; its error code is the one of ApplicationError.
 */
public class HSTExceptionBase extends CardException {
    private static final long serialVersionUID = 1L;

    public HSTExceptionBase(ApplicationError error, String message) {
        super(error.getErrorCode(), message);
    }
}
