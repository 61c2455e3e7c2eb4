/*
 * A recorder failure whose CardException error code always comes from
 * ApplicationError.DEVICE_CHANGED; only the message varies.
 */
package syneza.cardtocloud.hst.common;

import syneza.webstart.error.ApplicationError;

public class HSTDeviceChangedException extends HSTExceptionBase {
    private static final long serialVersionUID = 1L;

    public HSTDeviceChangedException(String message) {
        super(ApplicationError.DEVICE_CHANGED, message);
    }
}
