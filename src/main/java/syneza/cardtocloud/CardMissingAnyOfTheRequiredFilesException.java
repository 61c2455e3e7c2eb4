/*
 * A CardException with the error code cardMissingRequiredFiles and the caller's message as its
 * text.
 */
package syneza.cardtocloud;

public class CardMissingAnyOfTheRequiredFilesException extends CardException {
    private static final long serialVersionUID = 1L;

    public CardMissingAnyOfTheRequiredFilesException(String message) {
        super("cardMissingRequiredFiles", message);
    }
}
