/*
 * A CardException carrying the error code cardNotFound with the given message.
 */
package syneza.cardtocloud;

public class CardNotFoundException extends CardException {
    private static final long serialVersionUID = 1L;

    public CardNotFoundException(String message) {
        super("cardNotFound", message);
    }
}
