/*
 * Accumulates a 16-bit CRC across update calls and shifts each byte in most significant bit first.
 */
package syneza.cardtocloud.common;

/**
 * CRC-16 CCITT: polynomial 0x1021, starting at 0xFFFF.
 */
public class CRC16 {
    private static final int POLYNOMIAL = 0x1021;
    private static final int INITIAL_VALUE = 0xFFFF;

    /**
     * Each instance starts at 0xFFFF, and nothing resets it, so one instance covers one run of
     * data.
     */
    private int crc = INITIAL_VALUE;

    public void update(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ POLYNOMIAL : crc << 1;
            }
            // Masking keeps the value within 16 bits after the left shifts.
            crc &= 0xFFFF;
        }
    }

    public long getValue() {
        return crc;
    }
}
