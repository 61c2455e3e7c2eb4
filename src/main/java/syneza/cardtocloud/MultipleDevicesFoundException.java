/*
 * A CardException whose error code comes from ApplicationError.MULTIPLE_DEVICE_ERROR, with the
 * given message.
 */
package syneza.cardtocloud;

import syneza.webstart.error.ApplicationError;

public class MultipleDevicesFoundException extends CardException {
    private static final long serialVersionUID = 1L;

    public MultipleDevicesFoundException(String message) {
        super(ApplicationError.MULTIPLE_DEVICE_ERROR.getErrorCode(), message);
    }
}
