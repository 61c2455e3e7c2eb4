package syneza.cardtocloud.hst.common;

/**
 * An attached home sleep test recorder.
 */
public interface HSTDevice {

    HSTDeviceInformation getDeviceInfo() throws HSTExceptionBase;

    /**
     * The drive under which the recorder's files appear.
     */
    char getDriveLetter();

    void startInitialization() throws HSTExceptionBase;

    HSTDeviceInitializationStatus getInitializationStatus() throws HSTExceptionBase;

    /**
     * Sets the recorder's clock once its initialization has completed.
     */
    void postInitialization(HSTDateTimeFormatter dateTime) throws HSTExceptionBase;
}
