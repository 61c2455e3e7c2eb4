/*
 * Reads the card identification from a JSON object and sets the inherited serial number, MID and
 * VID. convert builds a JSON-typed copy of another CardInfo.
 */
package syneza.cardtocloud;

import java.io.File;
import java.security.PrivilegedActionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identification.json: one object with the keys of Identification.tgt.
 */
public class IdentificationFileJson extends CardInformation {

    public IdentificationFileJson(File idFile, File strEdfFile) throws PrivilegedActionException, InvalidMidVidException {
        super(idFile, strEdfFile);
    }

    public IdentificationFileJson(Integer metaDataId, Integer versionId, String serialNumber, String startDate, Boolean nightProfileEnabled) {
        super(metaDataId, versionId, serialNumber, startDate, nightProfileEnabled);
    }

    @Override
    void extractMetadataDeviceInformation(String identificationFileContent) throws InvalidMidVidException {
        try {
            JSONObject values = new JSONObject(identificationFileContent);
            // With a null default, a missing serial number stays null rather than becoming an
            // empty string.
            serialNumber = values.optString(SERIAL_NUMBER_KEY, null);
            // parseMidVid receives null for a missing MID or VID.
            metaDataId = parseMidVid(MID_KEY, values.optString(MID_KEY, null));
            versionId = parseMidVid(VID_KEY, values.optString(VID_KEY, null));
        } catch (JSONException e) {
            // Content that is not a JSON object is raised as InvalidMidVidException, so callers
            // handle it the same way as a bad MID or VID.
            throw new InvalidMidVidException("Identification.json is not a JSON object: " + e.getMessage());
        }
    }

    @Override
    CardInformation convert(CardInfo originalCardInfo) {
        // Builds a new instance from the other object's MID, VID, serial number, start date and
        // night-profile flag.
        return new IdentificationFileJson(Integer.valueOf(originalCardInfo.getMetaDataId()),
                Integer.valueOf(originalCardInfo.getVersionId()), originalCardInfo.getSerialNumber(),
                originalCardInfo.getStartDate(), Boolean.valueOf(originalCardInfo.getNightProfileEnabled()));
    }
}
