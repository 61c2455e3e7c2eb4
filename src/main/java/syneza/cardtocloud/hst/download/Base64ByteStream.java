package syneza.cardtocloud.hst.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes written to it, then, once opened, hands them out again for encoding.
 */
public class Base64ByteStream extends ByteArrayOutputStream {
    private ByteArrayInputStream input;

    public Base64ByteStream(int estimatedSize) {
        super(estimatedSize);
    }

    public void open() {
        input = new ByteArrayInputStream(toByteArray());
    }

    public int getBytesAvailable() {
        return input.available();
    }

    /**
     * Fills the buffer from the start with as many bytes as are left; answers how many.
     */
    public int read(byte[] buffer) {
        return input.read(buffer, 0, buffer.length);
    }
}
