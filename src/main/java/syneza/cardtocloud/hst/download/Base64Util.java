package syneza.cardtocloud.hst.download;

import syneza.cardtocloud.Base64;
import syneza.cardtocloud.hst.common.DeviceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class Base64Util {

    public static final int MODULUS_3 = 3;
    private static String baseDir = System.getProperty("java.io.tmpdir");

    private Base64Util() { // utility class
    }

    /**
     *
     * @param n the size to round
     * @return size rounding up to the nearest multiple of 3
     */
    public static int roundUp(int n) {

        // Rounds up to a multiple of 3: 0 gives 0, 3 gives 3, 4 gives 6, 7 gives 9.
        return MODULUS_3 * ((n + 2) / MODULUS_3);
    }

    /**
     * Gets the bytes from the given Base64ByteStream, converts them into
     * Base64 encoded text and writes it to a temp file in the HST directory
     * under the system temp directory.
     *
     * @param rawStream - the Base64ByteStream.
     * @param chunkSize - the number of bytes in each read.
     * @param options - encoding options passed to Base64.encodeBytes
     * @return - the name of the temp file holding the encoded data.
     * @throws NullPointerException
     * @throws IOException
     */
    public static String encode(Base64ByteStream rawStream, int chunkSize, int options)
            throws NullPointerException, IOException {

        File tempDir = new File(baseDir, "HST");
        // Every file left in the HST directory is deleted first, so only the newest encoded file
        // survives each call.
        mkDirOrCleanDirIfExists(tempDir);

        File tempFile = File.createTempFile("HSTData", "", tempDir);

        BufferedWriter bw = new BufferedWriter(new FileWriter(tempFile));

        try {
            rawStream.open();
            int bytesAvail = rawStream.getBytesAvailable();
            while (bytesAvail > 0) {

                byte[] buffer ;

                // Full chunks take exactly chunkSize bytes. When chunkSize is a multiple of 3, each
                // chunk encodes with no '=' padding, so the pieces join into one Base64 text.
                if (bytesAvail > chunkSize) {
                    buffer = new byte[chunkSize];
                } else {
                    // The last read takes exactly the bytes left; only its text may end in '='.
                    buffer = new byte[bytesAvail];
                }
                rawStream.read(buffer);
                bw.append(Base64.encodeBytes(buffer, options));
                bytesAvail = rawStream.getBytesAvailable();
            }
        } finally {
            DeviceUtils.close(rawStream);
            DeviceUtils.close(bw);
        }

        // Only the bare name is returned; readers rebuild the path as the system temp directory
        // plus HST.
        return tempFile.getName();
    }

    static boolean mkDirOrCleanDirIfExists(File tempDir) {
        boolean isCleanDir = tempDir.mkdir();

        // Returns false when the path exists as a non-directory or cannot be created.
        // Subdirectories are not emptied, and a non-empty one stays.
        if (!isCleanDir && tempDir.isDirectory()) {

            // Does NOT descend into directories.
            for (File file : tempDir.listFiles()) {
                file.delete();
            }
            isCleanDir = true;
        }
        return isCleanDir;
    }

}
