/*
 * Parses the text identification file into a key-to-value map and takes the serial number, MID and
 * VID from it. convert copies another CardInfo into this text type.
 */
package syneza.cardtocloud;

import java.io.File;
import java.security.PrivilegedActionException;
import java.util.HashMap;
import java.util.Map;

/**
 * Identification.tgt: text lines "#KEY value".
 */
public class IdentificationFileTgt extends CardInformation {

    public IdentificationFileTgt(File idFile, File strEdfFile) throws PrivilegedActionException, InvalidMidVidException {
        super(idFile, strEdfFile);
    }

    public IdentificationFileTgt(Integer metaDataId, Integer versionId, String serialNumber, String startDate, Boolean nightProfileEnabled) {
        super(metaDataId, versionId, serialNumber, startDate, nightProfileEnabled);
    }

    @Override
    void extractMetadataDeviceInformation(String identificationFileContent) throws InvalidMidVidException {
        Map<String, String> values = new HashMap<>();
        // Splitting on LF or CRLF lets files with either line ending parse the same way.
        for (String line : identificationFileContent.split("\\r?\\n")) {
            // Splits the trimmed line at its first run of whitespace into at most two parts, so
            // the value keeps inner spaces: "#KEY a b" gives key #KEY and value "a b".
            String[] keyAndValue = line.trim().split("\\s+", 2);
            // Lines with no value or no leading # are skipped, and a repeated key keeps its last
            // value.
            if (keyAndValue.length == 2 && keyAndValue[0].startsWith("#")) {
                values.put(keyAndValue[0].substring(1), keyAndValue[1]);
            }
        }
        // A key absent from the file comes out as null.
        serialNumber = values.get(SERIAL_NUMBER_KEY);
        metaDataId = parseMidVid(MID_KEY, values.get(MID_KEY));
        versionId = parseMidVid(VID_KEY, values.get(VID_KEY));
    }

    @Override
    CardInformation convert(CardInfo originalCardInfo) {
        return new IdentificationFileTgt(Integer.valueOf(originalCardInfo.getMetaDataId()),
                Integer.valueOf(originalCardInfo.getVersionId()), originalCardInfo.getSerialNumber(),
                originalCardInfo.getStartDate(), Boolean.valueOf(originalCardInfo.getNightProfileEnabled()));
    }
}
