/*
 * Encodes bytes as standard Base64 text and gzips them first when the GZIP bit is set in the
 * options.
 */
package syneza.cardtocloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Base64 text of bytes, on one line.
 */
public final class Base64 {
    /**
     * Option that gzips the bytes before they are encoded.
     */
    public static final int GZIP = 2;

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static String encodeBytes(byte[] source, int options) throws IOException {
        // Other option bits are ignored, and without GZIP the result equals that of the
        // one-argument form.
        if ((options & GZIP) == 0) {
            return encodeBytes(source);
        }
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the compressed bytes are read only after
        // the try block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(compressed)) {
            gzip.write(source);
        }
        return encodeBytes(compressed.toByteArray());
    }
}
