/*
 * Describes a connected HST device by serial number, product name, product code, software id and
 * four numeric values, and renders them as single-quoted JSON-like text. The private fields are
 * assigned only by the nested Builder, whose with methods collect pending values and whose build
 * copies them into a new object. The hex-string inputs for mid, vid, gsi and gst are parsed to
 * Integer on the way in. isSameDevice checks a fresh reading against details kept on the browser
 * side, while equals compares every field.
 */
package syneza.cardtocloud.hst.common;

import syneza.cardtocloud.JsonObject;
import syneza.cardtocloud.JsonUtil;

import netscape.javascript.JSObject;

public class HSTDeviceInformation implements JsonObject {

    private static final int RADIX_16 = 16;
    private String serialNumber;
    private String productName;
    private String productCode;
    private String softwareId;
    private Integer mid;
    private Integer vid;
    private Integer gsi;
    private Integer gst;

    @Override
    public String toJson() {
        // Every placeholder sits inside quotes, so the Integer fields also appear as quoted text
        // after passing through JsonUtil.nullToEmpty.
        return String.format("{'serialNumber':'%s', "
                + "'productName':'%s', "
                + "'productCode':'%s', "
                + "'softwareId':'%s', "
                + "'mid':'%s', "
                + "'vid':'%s', "
                + "'gsi':'%s', "
                + "'gst':'%s'"
                + "}",
                JsonUtil.nullToEmpty(serialNumber),
                JsonUtil.nullToEmpty(productName),
                JsonUtil.nullToEmpty(productCode),
                JsonUtil.nullToEmpty(softwareId),
                JsonUtil.nullToEmpty(mid),
                JsonUtil.nullToEmpty(vid),
                JsonUtil.nullToEmpty(gsi),
                JsonUtil.nullToEmpty(gst));
    }

    /**
     * Matches only serialNumber and productName against the members of that JavaScript object, so
     * differences in the other fields still count as the same device; the members must come back
     * as equal strings for String.equals to succeed.
     */
    public boolean isSameDevice(JSObject originalDeviceInfo) {
        return this.serialNumber.equals(originalDeviceInfo.getMember("serialNumber"))
                && this.productName.equals(originalDeviceInfo.getMember("productName"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HSTDeviceInformation)) {
            return false;
        }

        HSTDeviceInformation that = (HSTDeviceInformation) o;

        // Each field is compared null-safely: two nulls match, while a null and a value do not.
        if (gsi != null ? !gsi.equals(that.gsi) : that.gsi != null) {
            return false;
        }
        if (gst != null ? !gst.equals(that.gst) : that.gst != null) {
            return false;
        }
        if (mid != null ? !mid.equals(that.mid) : that.mid != null) {
            return false;
        }
        if (productCode != null ? !productCode.equals(that.productCode) : that.productCode != null) {
            return false;
        }
        if (productName != null ? !productName.equals(that.productName) : that.productName != null) {
            return false;
        }
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null) {
            return false;
        }
        if (softwareId != null ? !softwareId.equals(that.softwareId) : that.softwareId != null) {
            return false;
        }
        if (vid != null ? !vid.equals(that.vid) : that.vid != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash ignores every field, so objects that are equal always share a hash.
        return 0; // TODO : figure out a sensible hashcode calculation!
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @return the productCode
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * @return the softwareId
     */
    public String getSoftwareId() {
        return softwareId;
    }

    /**
     * @return the mid
     */
    public Integer getMid() {
        return mid;
    }

    /**
     * @return the vid
     */
    public Integer getVid() {
        return vid;
    }

    /**
     * @return the gsi
     */
    public Integer getGsi() {
        return gsi;
    }

    /**
     * @return the gst
     */
    public Integer getGst() {
        return gst;
    }

    public static class Builder {

        private String serialNumber;
        private String productName;
        private String productCode;
        private String softwareId;
        private Integer mid;
        private Integer vid;
        private Integer gsi;
        private Integer gst;

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several objects, and any field never set stays null.
         */
        public HSTDeviceInformation build() {
            HSTDeviceInformation info = new HSTDeviceInformation();

            info.serialNumber = serialNumber;
            info.productName = productName;
            info.productCode = productCode;
            info.softwareId = softwareId;
            info.mid = mid;
            info.vid = vid;
            info.gsi = gsi;
            info.gst = gst;

            return info;
        }

        public Builder withSerialNumberAndProductName(String sSRN, String sPNA) {
            this.serialNumber = sSRN;
            this.productName = sPNA;

            return this;
        }

        public Builder withProductCode(String sPCD) {
            this.productCode = sPCD;

            return this;
        }

        public Builder withSoftwareId(String sSID) {
            this.softwareId = sSID;

            return this;
        }

        public Builder withMIDAndVID(String sMID, String sVID) {
            // For example "1A" becomes 26, while an empty string, a "0x" prefix or a value beyond
            // the int range gives null.
            this.mid = radix16StringToIntOrNull(sMID);
            this.vid = radix16StringToIntOrNull(sVID);

            return this;
        }

        public Builder withGSIAndGST(String sGSI, String sGST) {
            this.gsi = radix16StringToIntOrNull(sGSI);
            this.gst = radix16StringToIntOrNull(sGST);

            return this;
        }

        private Integer radix16StringToIntOrNull(String s) {
            try {
                // Integer.valueOf accepts a leading sign, so "-1A" yields -26; a null input also
                // raises NumberFormatException and so maps to null.
                return Integer.valueOf(s, RADIX_16);
            } catch (NumberFormatException e) {
                return null; // Invalid string
            }
        }
    }
}
