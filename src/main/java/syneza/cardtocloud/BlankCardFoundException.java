/*
 * A CardException carrying the error code blankCardFound with the given message.
 */
package syneza.cardtocloud;

public class BlankCardFoundException extends CardException {
    private static final long serialVersionUID = 1L;

    public BlankCardFoundException(String message) {
        super("blankCardFound", message);
    }
}
