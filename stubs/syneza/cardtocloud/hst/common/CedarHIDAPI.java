package syneza.cardtocloud.hst.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for the recorder's USB HID driver, which needs a recorder these machines lack. It plays
 * one attached recorder described by the properties file that the system property
 * "hst.recorder" names: its answers to SRN, PNA, PCD, SID, MID, VID, GSI and GST, and its drive
 * letter under "drive". Without that property no recorder is attached.
 * After INI, the first IST answers IN_PROGRESS and every later one COMPLETED (NOT_STARTED before
 * any INI, and for each newly named file); DAT= and TIM= are kept and answered back to DAT and TIM.
 */
public final class CedarHIDAPI {
    public static final String RECORDER_PROPERTY = "hst.recorder";
    private static final CedarHIDAPI INSTANCE = new CedarHIDAPI();

    private final Map<String, String> written = new HashMap<>();
    private String attachedFile;
    private Properties answers = new Properties();
    private HSTDeviceInitializationStatus status = HSTDeviceInitializationStatus.NOT_STARTED;

    private CedarHIDAPI() {
    }

    public static CedarHIDAPI getInstance() {
        return INSTANCE;
    }

    /**
     * The attached recorder, or null when none is.
     */
    public synchronized HSTCedarDevice getDevice() {
        String recorderFile = System.getProperty(RECORDER_PROPERTY);
        if (recorderFile == null) {
            return null;
        }
        if (!recorderFile.equals(attachedFile)) {
            // Another recorder: it starts uninitialized.
            attachedFile = recorderFile;
            status = HSTDeviceInitializationStatus.NOT_STARTED;
            written.clear();
        }
        answers = new Properties();
        try (InputStream in = new FileInputStream(recorderFile)) {
            answers.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new HSTCedarDevice(this, answers.getProperty("drive", "X").charAt(0));
    }

    /**
     * The recorder's answer to a request; "KEY=value" sets a value.
     */
    public synchronized String request(String request) {
        int equals = request.indexOf('=');
        if (equals > 0) {
            written.put(request.substring(0, equals), request.substring(equals + 1));
            return "OK";
        }
        switch (request) {
            case "INI":
                status = HSTDeviceInitializationStatus.IN_PROGRESS;
                written.clear();
                return "OK";
            case "IST":
                HSTDeviceInitializationStatus answer = status;
                if (status == HSTDeviceInitializationStatus.IN_PROGRESS) {
                    status = HSTDeviceInitializationStatus.COMPLETED;
                }
                return answer.name();
            default:
                return written.containsKey(request) ? written.get(request) : answers.getProperty(request);
        }
    }
}
