package syneza.cardtocloud;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Reads the card with this code's own permissions. An I/O failure comes out as a
 * PrivilegedActionException wrapping the IOException.
 */
public class CardFileReader {

    public byte[] read(final File file) throws PrivilegedActionException {
        return AccessController.doPrivileged(new PrivilegedExceptionAction<byte[]>() {
            @Override
            public byte[] run() throws IOException {
                return Files.readAllBytes(file.toPath());
            }
        });
    }

    /**
     * Null when the folder does not exist or cannot be read.
     */
    public File[] listFilesInDir(final File dir) throws PrivilegedActionException {
        return AccessController.doPrivileged(new PrivilegedExceptionAction<File[]>() {
            @Override
            public File[] run() {
                return dir.listFiles();
            }
        });
    }
}
