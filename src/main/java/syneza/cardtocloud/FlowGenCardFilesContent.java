/*
 * Holds the four base64 strings built by FlowGenCard.getCardContents: compressed summary data,
 * summary CRC, identification file and identification CRC. toJson places each value, passed
 * through JsonUtil.nullToEmpty, into a single-quoted JSON-like object. Lombok generates getters,
 * equals and hashCode from these fields.
 */
package syneza.cardtocloud;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class FlowGenCardFilesContent implements JsonObject {
    private String encodedCompressedSummaryData;
    private String encodedSummaryDataCrc;
    private String encodedIdentificationData;
    private String encodedIdentificationDataCrc;

    /**
     * The summary CRC argument is an empty string for cards other than S9.
     */
    public FlowGenCardFilesContent(String compressedSummaryDataInBase64, String summaryDataCrcInBase64, String idFileDataInBase64, String idCrcDataInBase64) {
        this.encodedCompressedSummaryData = compressedSummaryDataInBase64;
        this.encodedSummaryDataCrc = summaryDataCrcInBase64;
        this.encodedIdentificationData = idFileDataInBase64;
        this.encodedIdentificationDataCrc = idCrcDataInBase64;
    }

    @Override
    public String toJson() {
        return String.format("{'encodedCompressedSummaryData':'%s', 'encodedSummaryDataCrc':'%s', 'encodedIdentificationData':'%s', 'encodedIdentificationDataCrc':'%s'}",
                JsonUtil.nullToEmpty(encodedCompressedSummaryData), JsonUtil.nullToEmpty(encodedSummaryDataCrc), JsonUtil.nullToEmpty(encodedIdentificationData), JsonUtil.nullToEmpty(encodedIdentificationDataCrc));
    }

}
