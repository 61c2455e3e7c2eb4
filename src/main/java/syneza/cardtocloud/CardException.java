package syneza.cardtocloud;

/**
 * A failure on the card or the recorder, with the error code that reaches the page.
 */
public class CardException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public CardException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
