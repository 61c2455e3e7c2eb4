/*
 * Checks query parameters for the HST endpoints. A string parameter that is null or empty, or a
 * null Integer, raises IllegalArgumentException with a message naming the parameter.
 */
package syneza.diagnostics.jaxrs;

import com.google.common.base.Strings;

public class HstInputValidator {

    public void validateSerialNumAndProductName(String serialNumber, String productName) {
        // Only productName is checked; serialNumber is accepted as is.
        validateStringParam("productName", productName);
    }

    public void validateDataFileName(String dataFileName) {
        validateStringParam("dataFileName", dataFileName);
    }

    /**
     * Only null is rejected; any int value, including zero or negative, passes.
     */
    public void validateSequenceNumber(Integer sequenceNumber) {
        if (sequenceNumber == null) {
            throw new IllegalArgumentException("Please pass value into parameter sequenceNumber");
        }
    }

    /**
     * Strings.isNullOrEmpty rejects only null and ""; a whitespace-only value such as " " passes.
     */
    private void validateStringParam(String name, String value) {
        if (Strings.isNullOrEmpty(value)) {
            throw new IllegalArgumentException("Please provide correct " + name);
        }
    }
}
