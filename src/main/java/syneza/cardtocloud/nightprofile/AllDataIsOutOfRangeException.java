package syneza.cardtocloud.nightprofile;

/**
 * No sample of a downsampling window lies in the signal's physical range.
 */
public class AllDataIsOutOfRangeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AllDataIsOutOfRangeException(String message) {
        super(message);
    }
}
