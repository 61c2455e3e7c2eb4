package syneza.cardtocloud.exception;

/**
 * The card in the slot is not the one the page asks about, or not one that may be written; the
 * message is the error code.
 */
public class NewCardDetectedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NewCardDetectedException(String errorCode) {
        super(errorCode);
    }
}
