package syneza.cardtocloud;

/**
 * A night profile file whose CRC file does not match, or a session with unpaired CRC files.
 */
public class NightProfileCrcException extends Exception {
    private static final long serialVersionUID = 1L;

    public NightProfileCrcException(String message) {
        super(message);
    }
}
