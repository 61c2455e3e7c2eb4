/*
 * Identifies a device type by its mid and vid strings, so it can serve as a value key: two types
 * are equal when both strings match.
 */
package syneza.cardtocloud.hst.common;

public class HSTDeviceType {

    private final String mid;
    private final String vid;

    public HSTDeviceType(String mid, String vid) {
        this.mid = mid;
        this.vid = vid;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if ((other == null) || !(other instanceof HSTDeviceType)) {
            return false;
        }
        HSTDeviceType otherDeviceType = (HSTDeviceType) (other);
        return (this.mid.equals(otherDeviceType.mid) && this.vid.equals(otherDeviceType.vid));
    }

    @Override
    public int hashCode() {
        // Equal types give the same concatenation; ("12","3") and ("1","23") share a hash but are
        // not equal.
        return (mid + vid).hashCode();
    }

    public String getMid() {
        return mid;
    }

    public String getVid() {
        return vid;
    }
    
}
