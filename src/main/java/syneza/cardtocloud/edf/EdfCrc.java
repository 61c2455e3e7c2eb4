/*
 * Computes CRC-16 checksums with CRC16 and compares them with the two-byte value stored in a .crc
 * file, throwing on a mismatch.
 */
package syneza.cardtocloud.edf;

import syneza.cardtocloud.common.CRC16;

/**
 * A .crc file holds the CRC16 of its file in two bytes, low byte first.
 */
public final class EdfCrc {

    private EdfCrc() {
    }

    public static long getCheckSum(byte[] data) {
        CRC16 crc16 = new CRC16();
        crc16.update(data, 0, data.length);
        return crc16.getValue();
    }

    public static long getExpectedCrcByteArrayAsLong(byte[] crcFileBytes, int offset) {
        // Low byte first: bytes 0x34 and 0x12 give 0x1234. Masking stops sign extension for bytes
        // above 0x7F.
        return (crcFileBytes[offset] & 0xFF) | (crcFileBytes[offset + 1] & 0xFF) << 8;
    }

    public static void checkCrc(byte[] data, byte[] crcFileBytes) throws CrcDoesNotMatchException {
        long actual = getCheckSum(data);
        // Only the first two bytes of the CRC file are read.
        long expected = getExpectedCrcByteArrayAsLong(crcFileBytes, 0);
        if (actual != expected) {
            throw new CrcDoesNotMatchException(actual, expected);
        }
    }
}
