/*
 * A recorder failure whose CardException error code always comes from
 * ApplicationError.DEVICE_NOT_FOUND; only the message varies.
 */
package syneza.cardtocloud.hst.common;

import syneza.webstart.error.ApplicationError;

public class HSTDeviceNotFoundException extends HSTExceptionBase {
    private static final long serialVersionUID = 1L;

    public HSTDeviceNotFoundException(String message) {
        super(ApplicationError.DEVICE_NOT_FOUND, message);
    }
}
