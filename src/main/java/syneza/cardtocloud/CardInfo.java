/*
 * Plain holder for card identification as raw strings, before any numeric parsing.
 * CardInformation.convert takes one of these to build a typed instance, which isSameCard compares.
 * The constructor sets all five fields, and setters can replace them later. Nothing is validated,
 * so null or non-numeric text passes through unchanged.
 */
package syneza.cardtocloud;

/**
 * Card information in raw format.
 */
public class CardInfo {
    private String serialNumber;
    private String metaDataId;
    private String versionId;
    private String startDate;
    /**
     * Kept as text here, while CardInformation holds the same setting as a Boolean.
     */
    private String nightProfileEnabled;

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setMetaDataId(String metaDataId) {
        this.metaDataId = metaDataId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setNightProfileEnabled(String nightProfileEnabled) {
        this.nightProfileEnabled = nightProfileEnabled;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMetaDataId() {
        return metaDataId;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getNightProfileEnabled() {
        return nightProfileEnabled;
    }

    public CardInfo(String serialNumber, String metaDataId, String versionId, String startDate, String nightProfileEnabled) {
        this.serialNumber = serialNumber;
        this.metaDataId = metaDataId;
        this.versionId = versionId;
        this.startDate = startDate;
        this.nightProfileEnabled = nightProfileEnabled;
    }
}
