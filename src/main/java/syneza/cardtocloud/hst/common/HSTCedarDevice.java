/*
 * Implements HSTDevice by sending short text requests through a CedarHIDAPI handle and reading
 * back the recorder's string answers. Device information takes eight requests, made one after
 * another. Initialization is started with one request and polled with another, whose answer must
 * spell an HSTDeviceInitializationStatus constant. Two more requests set the clock. The drive
 * letter is only stored and returned.
 */
package syneza.cardtocloud.hst.common;

import syneza.cardtocloud.AppletLog;

/**
 * The recorder as CedarHIDAPI reaches it: every value is the recorder's answer to a three-letter
 * request.
 */
public class HSTCedarDevice implements HSTDevice {
    private static final String START_INITIALIZATION = "INI";
    private static final String INITIALIZATION_STATUS = "IST";
    private static final String SET_DATE = "DAT=";
    private static final String SET_TIME = "TIM=";

    private final CedarHIDAPI hid;
    private final char driveLetter;

    public HSTCedarDevice(CedarHIDAPI hid, char driveLetter) {
        this.hid = hid;
        this.driveLetter = driveLetter;
    }

    @Override
    public HSTDeviceInformation getDeviceInfo() {
        // Java evaluates these arguments left to right, so the requests go out in the written
        // order, SRN first and GST last.
        return new HSTDeviceInformation.Builder()
                .withSerialNumberAndProductName(hid.request("SRN"), hid.request("PNA"))
                .withProductCode(hid.request("PCD"))
                .withSoftwareId(hid.request("SID"))
                .withMIDAndVID(hid.request("MID"), hid.request("VID"))
                .withGSIAndGST(hid.request("GSI"), hid.request("GST"))
                .build();
    }

    @Override
    public char getDriveLetter() {
        return driveLetter;
    }

    @Override
    public void startInitialization() {
        hid.request(START_INITIALIZATION);
    }

    @Override
    public HSTDeviceInitializationStatus getInitializationStatus() throws HSTInitializationException {
        String status = hid.request(INITIALIZATION_STATUS);
        try {
            // Enum.valueOf matches names exactly and by case. An answer of IN_PROGRESS parses,
            // while in_progress, a padded value or null throws and becomes an
            // HSTInitializationException.
            return HSTDeviceInitializationStatus.valueOf(status);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new HSTInitializationException("Unknown initialization status " + status);
        }
    }

    @Override
    public void postInitialization(HSTDateTimeFormatter dateTime) {
        AppletLog.log("Setting recorder date and time");
        // The date goes first and the time second, as two requests; each is its prefix followed
        // directly by the formatter's text.
        hid.request(SET_DATE + dateTime.getFormattedDate());
        hid.request(SET_TIME + dateTime.getFormattedTime());
    }

    /**
     * Ends this use of the recorder; the next action opens it again through CedarHIDAPI.
     */
    public void close() {
        AppletLog.log("Closing recorder " + driveLetter);
    }
}
