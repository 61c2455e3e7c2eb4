package syneza.cardtocloud.nightprofile;

/**
 * A night profile file whose header CRCs do not match.
 */
public class NightProfileValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public NightProfileValidationException(String message) {
        super(message);
    }
}
