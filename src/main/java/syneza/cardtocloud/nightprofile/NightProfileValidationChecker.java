/*
 * Checks the CRC-16 values stored in an EDF file. validateHeaders reads the whole file and
 * compares checksums of the header and signal-header bytes with 4-digit hex values stored as text
 * near the start; a mismatch throws. validateBody walks each data record, checksums its non-CRC
 * signal bytes against the record's Crc16 signal, and stores pass or fail per record, keyed by
 * file position. getCrcValidationResults then reads those stored results.
 */
package syneza.cardtocloud.nightprofile;

import com.resmed.java.edf.EDFFile;
import com.resmed.java.edf.EDFPosition;
import com.resmed.java.edf.exceptions.EDFComplianceException;
import com.resmed.java.edf.exceptions.EDFParseException;
import com.resmed.java.edf.signals.EDFSignal;

import syneza.cardtocloud.AppletLog;
import syneza.cardtocloud.CardFileReader;
import syneza.cardtocloud.common.CRC16;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.PrivilegedActionException;
import java.util.HashMap;
import java.util.Map;

public class NightProfileValidationChecker {
    private static final int HEADER_CRC_LENGTH = 4;
    /**
     * The header CRC text is at offsets 16–19 and the signal-header CRC text at 21–24.
     */
    private static final int HEADER_CRC_START_INDEX = 16;
    private static final int SIGNAL_HEADER_CRC_START_INDEX = 21;
    /**
     * The header checksum covers bytes 25 to 255 (25 + 231 = 256), ending where the per-signal
     * headers begin.
     */
    private static final int HEADER_START_INDEX = 25;
    private static final int HEADER_BUFFER_LENGTH = 231;
    private static final int SIGNAL_HEADER_START_INDEX = 256;
    /**
     * Each signal adds 256 bytes to the signal header block, so 3 signals cover bytes 256–1023.
     */
    private static final int SIGNAL_LENGTH_IN_HEADER = 256;
    private static final String CRC_SIGNAL_LABEL = "Crc16";
    private static final int CRC_SIGNAL_LENGTH = 2;
    /**
     * Undoes sign extension of a short, so a stored 0xFFFF read as -1 becomes 65535.
     */
    private static final int SHORT_MASK = 0xffff;
    /**
     * Cleared at the start of each validateBody call and filled once per record.
     */
    private Map<Long, Boolean> crcValidationResults = new HashMap<>();
    private CardFileReader fileReader = new CardFileReader();
    private final EDFFile edf;

    public NightProfileValidationChecker(final EDFFile currentEdf) {
        edf = currentEdf;
    }

    private long getCheckSum(byte[] data, int start, int length) {
        CRC16 crc16 = new CRC16();
        crc16.update(data, start, length);
        return crc16.getValue();
    }

    private long getCheckSum(byte[] data) {
        return getCheckSum(data, 0, data.length);
    }

    /**
     * the CRC info is only at the start of the file
     */
    public void validateHeaders() throws NightProfileValidationException, IOException, PrivilegedActionException {
        // A null EDF is logged and returns without reading the file or throwing.
        if (edf == null) {
            AppletLog.log("validateHeaders()- edf file is null");
            return;
        }

        // The String copy is used only to cut out the hex CRC characters by index; the checksums
        // are taken over the raw bytes.
        final byte[] buffer = fileReader.read(edf.getFile());
        final String contents = new String(buffer);
        // The header is checked first, so a header mismatch throws before the signal header is
        // checked.
        validateHeader(buffer, contents);
        validateSignalHeader(buffer, contents);
    }

    /**
     * Returns 0 for text that isn't valid hex, and both callers then skip their check. For
     * example, "1A2B" gives 6699.
     */
    private long getCrcFromHex(String hexString) {
        // the crc hex string from some edf transfer will not be 4 characters (crc =  2 bytes = 4 hex characters)
        long rv = 0;
        try {
            rv = Long.parseLong(hexString, 16);
        } catch (NumberFormatException e) {
            AppletLog.log("No header CRC: " + hexString);
        }
        return rv;
    }

    private void validateHeader(final byte[] buffer, final String contents) throws NightProfileValidationException {
        final String headerCrc = contents.substring(HEADER_CRC_START_INDEX, HEADER_CRC_START_INDEX + HEADER_CRC_LENGTH);
        final long expectedCrc = getCrcFromHex(headerCrc);
        AppletLog.log("validateHeader()- headerCrc/expectedCrc:" + headerCrc + "/" + expectedCrc);
        if (expectedCrc == 0) {
            return;
        }

        final long actualCrc = getCheckSum(buffer, HEADER_START_INDEX, HEADER_BUFFER_LENGTH);
        AppletLog.log("validateHeader()- actual crc:" + actualCrc);

        if (actualCrc != expectedCrc) {
            final String error = String.format("EDF file CRC does not match for Night Profile header. expectedCrc=%X actualCrc=%X", expectedCrc, actualCrc);
            AppletLog.log(error);
            throw new NightProfileValidationException(error);
        }
    }

    private void validateSignalHeader(final byte[] buffer, final String contents) throws NightProfileValidationException {
        final String signalHeaderCrc = contents.substring(SIGNAL_HEADER_CRC_START_INDEX, SIGNAL_HEADER_CRC_START_INDEX + HEADER_CRC_LENGTH);
        final long expectedCrc = getCrcFromHex(signalHeaderCrc);
        // TODO: can this be the value for the SAD file?
        AppletLog.log("validateSignalHeader()- signalHeaderCrc/expectedCrc:" + signalHeaderCrc + "/" + expectedCrc);
        if (expectedCrc == 0) {
            return;
        }

        final int numberOfSignals = edf.getHeader().getSignals().length;
        // The range depends on the signal count parsed from the header, so 4 signals give 1024
        // bytes starting at offset 256.
        long actualCrc = getCheckSum(buffer, SIGNAL_HEADER_START_INDEX, numberOfSignals * SIGNAL_LENGTH_IN_HEADER);
        AppletLog.log("validateSignalHeader()- actualCrc " + actualCrc);
        if (actualCrc != expectedCrc) {
            // TODO: should probably log the filename as well
            final String error = String.format("EDF file CRC does not match for Night Profile signal header. expectedCrc=%X actualCrc=%X", expectedCrc, actualCrc);
            AppletLog.log(error);
            throw new NightProfileValidationException(error);
        }
    }

    /**
     * TODO: throws checking and return values could use improvement
     */
    public void validateBody() throws EDFComplianceException, IOException, EDFParseException {
        crcValidationResults.clear();

        // A file without a Crc16 signal leaves the results empty rather than recording failures.
        if (edf == null || edf.getHeader().getSignal(CRC_SIGNAL_LABEL) == null) {
            return;
        }

        // two bytes per sample, minus the CRC signal itself
        final ByteBuffer signalBuffer = ByteBuffer.allocate(edf.getHeader().getSumSignalDataSample() * 2 - CRC_SIGNAL_LENGTH);
        // The first call to next gets null, and the loop ends when next returns null.
        EDFPosition position = null;
        while ((position = edf.next(position)) != null) {
            long expectedCrc = 0;
            // Non-CRC signal bytes are appended in header order to rebuild the record's layout.
            // The CRC signal's two bytes are read little-endian as the expected value.
            for (final EDFSignal<?> signal : edf.getHeader().getSignals()) {
                if (!signal.getLabel().equals(CRC_SIGNAL_LABEL)) {
                    signalBuffer.put(edf.readBytes(signal, position));
                } else {
                    final ByteBuffer crcBuffer = ByteBuffer.wrap(edf.readBytes(signal, position));
                    crcBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    expectedCrc = crcBuffer.getShort() & SHORT_MASK;
                }
            }

            // The checksum covers the whole backing array, which is sized to the record's non-CRC
            // bytes. clear only resets the position for the next record and does not zero the
            // bytes.
            final long actualCrc = getCheckSum(signalBuffer.array());
            signalBuffer.clear();

            crcValidationResults.put(position.getFilePosition(), actualCrc == expectedCrc);
        }
    }

    /**
     * Returns the field itself, so a later validateBody call clears what the caller holds.
     */
    public Map<Long, Boolean> getCrcValidationResults() {
        return crcValidationResults;
    }
}
