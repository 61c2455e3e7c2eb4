/*
 * Zips the whole root of one drive in the background, Base64-encodes the archive into a temp file
 * under the HST folder of the system temp directory and records that file's name. The constructor
 * starts the thread at once, and callers poll getStatus until it leaves IN_PROGRESS. After
 * COMPLETED, getTotalChunks must run before getDeviceContents, since the latter deletes the file
 * whose length the former measures; resetBuffer then clears the text kept from the last read.
 */
package syneza.cardtocloud.hst.download;

import syneza.cardtocloud.AppletLog;
import syneza.cardtocloud.hst.common.DeviceUtils;
import syneza.cardtocloud.hst.common.HSTDownloadException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class HSTDownloadThread extends Thread {

    private final char driveLetter;
    /**
     * volatile because the download thread writes status and dataFileName while another thread
     * polls them.
     */
    private volatile HSTDownloadThreadStatus status = HSTDownloadThreadStatus.IN_PROGRESS;
    private StringBuffer deviceContents = null;
    private volatile String dataFileName = null;
    private static final int MEGA_BYTE = 1024 * 1024;
    /**
     * A multiple of 3, so every full read encodes to Base64 without '=' padding and the pieces
     * appended one after another form one continuous Base64 text; 3 MiB of bytes become 4 MiB of
     * text.
     */
    private static final int CHUNK_SIZE = 3 * MEGA_BYTE;
    private static final int ESTIMATED_DEVICE_CONTENT_SIZE = 5 * MEGA_BYTE;

    public enum HSTDownloadThreadStatus {
        COMPLETED, FAILED, IN_PROGRESS
    }

    public HSTDownloadThread(char driveLetter) {
        super("HSTDownloadThread");

        this.driveLetter = driveLetter;

        start();
    }

    @Override
    public void run() {
        AppletLog.log("HSTDownloadThread: starting");

        status = HSTDownloadThreadStatus.IN_PROGRESS;
        try {
            // Drive letter 'E' gives the path E:\, so the archive covers the drive root.
            File dir = new File(String.format("%c:\\", driveLetter));

            Base64ByteStream byteArrayStream = new Base64ByteStream(ESTIMATED_DEVICE_CONTENT_SIZE);
            ZipUtil.zipDirectoryTree(dir, byteArrayStream);
            dataFileName = Base64Util.encode(byteArrayStream, CHUNK_SIZE, 0);

        } catch (Exception e) {
            AppletLog.log("HSTDownloadThread: failure\n" + e);
        } finally {
            // Success is judged only by whether a file name was recorded, so any exception before
            // encode returns leaves the status FAILED.
            status = (null == dataFileName) ? HSTDownloadThreadStatus.FAILED : HSTDownloadThreadStatus.COMPLETED;
        }
        AppletLog.log("HSTDownloadThread: done");
    }

    public HSTDownloadThreadStatus getStatus() {
        return status;
    }

    public String getDataFileName() {
        return dataFileName;
    }

    /**
     * Only the first line of the file is read, and the file is deleted afterwards even if reading
     * fails. An IOException is raised as HSTDownloadException.
     */
    public StringBuffer getDeviceContents(String deviceDataFileName) throws HSTDownloadException {
        BufferedReader br = null;
        File dataFile = null;

        try {
            dataFile = getTempDataFile(deviceDataFileName);
            FileInputStream fs = new FileInputStream(dataFile);
            br = new BufferedReader(new InputStreamReader(fs));

            deviceContents = new StringBuffer().append(br.readLine());
        } catch (IOException e) {
            AppletLog.log("HSTDownloadThread: failure in getDeviceContents\n" + e);
            throw new HSTDownloadException("Unable to read the downloaded data: " + e);
        } finally {
            DeviceUtils.close(br);

            if (dataFile != null) {
                dataFile.delete();
            }
        }
        return deviceContents;
    }

    public void resetBuffer() {
        if (deviceContents != null) {
            deviceContents.delete(0, deviceContents.length());
        }
    }

    public double getTotalChunks() {
        AppletLog.log("Number of chunks: " + Math.ceil(getFileSize() / (double) MEGA_BYTE));
        // Counts 1 MiB pieces of the encoded file, rounded up: a file of 2.5 MiB gives 3.0.
        return Math.ceil(getFileSize() / (double) MEGA_BYTE);
    }

    private long getFileSize() {
        return getTempDataFile(dataFileName).length();
    }

    private File getTempDataFile(String tempDataFileName) {
        String tempDir = System.getProperty("java.io.tmpdir");
        // Matches the HST folder under java.io.tmpdir that Base64Util.encode writes into.
        return new File(tempDir + File.separator + "HST", tempDataFileName);
    }
}
