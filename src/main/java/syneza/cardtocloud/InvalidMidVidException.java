/*
 * A CardException carrying the error code invalidMidVid with the given message.
 */
package syneza.cardtocloud;

public class InvalidMidVidException extends CardException {
    private static final long serialVersionUID = 1L;

    public InvalidMidVidException(String message) {
        super("invalidMidVid", message);
    }
}
