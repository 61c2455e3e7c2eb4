/*
 * Checked exception that keeps the computed and the expected CRC, both in its message and through
 * getters.
 */
package syneza.cardtocloud.edf;

public class CrcDoesNotMatchException extends Exception {
    private static final long serialVersionUID = 1L;

    private final long actualCrc;
    private final long expectedCrc;

    public CrcDoesNotMatchException(long actualCrc, long expectedCrc) {
        super(String.format("CRC does not match; actual=%d, expected=%d", actualCrc, expectedCrc));
        this.actualCrc = actualCrc;
        this.expectedCrc = expectedCrc;
    }

    public long getActualCrc() {
        return actualCrc;
    }

    public long getExpectedCrc() {
        return expectedCrc;
    }
}
