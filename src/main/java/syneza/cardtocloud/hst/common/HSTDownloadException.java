/*
 * A recorder failure whose error code always comes from ApplicationError.DOWNLOAD_ERROR; only the
 * message varies.
 */
package syneza.cardtocloud.hst.common;

import syneza.webstart.error.ApplicationError;

public class HSTDownloadException extends HSTExceptionBase {
    private static final long serialVersionUID = 1L;

    public HSTDownloadException(String message) {
        super(ApplicationError.DOWNLOAD_ERROR, message);
    }
}
