/*
 * Initialization states; HSTCedarDevice parses the recorder's answer by exact constant name.
 */
package syneza.cardtocloud.hst.common;

public enum HSTDeviceInitializationStatus {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED
}
