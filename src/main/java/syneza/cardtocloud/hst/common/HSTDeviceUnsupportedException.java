/*
 * A recorder failure whose CardException error code always comes from
 * ApplicationError.DEVICE_UNSUPPORTED; only the message varies.
 */
package syneza.cardtocloud.hst.common;

import syneza.webstart.error.ApplicationError;

public class HSTDeviceUnsupportedException extends HSTExceptionBase {
    private static final long serialVersionUID = 1L;

    public HSTDeviceUnsupportedException(String message) {
        super(ApplicationError.DEVICE_UNSUPPORTED, message);
    }
}
