/*
 * Abstract base for card identification data read from a card's files. The file-based constructor
 * reads the identification file as text and hands it to the subclass's
 * extractMetadataDeviceInformation. It then parses the summary EDF file for the day count and
 * start date. isSameCard converts a raw CardInfo through the subclass's convert and compares by
 * MID, VID, serial number and start date only, so availableData and nightProfileEnabled do not
 * affect equality.
 */
package syneza.cardtocloud;

import java.io.File;
import java.security.PrivilegedActionException;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@EqualsAndHashCode(of = {"metaDataId", "versionId", "serialNumber", "startDate"})
public abstract class CardInformation implements JsonObject {
    @Getter
    protected Integer metaDataId;
    @Getter
    protected Integer versionId;
    @Getter
    protected String serialNumber;
    @Getter
    protected Integer availableData;
    @Getter
    protected Boolean nightProfileEnabled;
    // Defaults to empty, so cards built by the three-argument constructor still carry a non-null
    // start date for equality and toJson.
    @Getter
    protected String startDate = "";

    // A field initializer, so it is in place before the constructor body calls
    // extractCardInformation.
    private CardFileReader cardFileReader = new CardFileReader();

    protected CardInformation() {
    }

    public CardInformation(final File idFile, final File strEdfFile) throws PrivilegedActionException, InvalidMidVidException {
        extractCardInformation(idFile, strEdfFile);
    }

    public CardInformation(Integer metaDataId, Integer versionId, String serialNumber, String startDate, Boolean nightProfileEnabled) {
        this(metaDataId, versionId, serialNumber);
        this.startDate = startDate;
        this.nightProfileEnabled = nightProfileEnabled;
    }

    public CardInformation(Integer metaDataId, Integer versionId, String serialNumber) {
        this.metaDataId = metaDataId;
        this.versionId = versionId;
        this.serialNumber = serialNumber;
    }

    private void extractCardInformation(final File idFile, final File summaryDataFile) throws PrivilegedActionException, InvalidMidVidException {
        final String identificationFileContent = new String(cardFileReader.read(idFile));
        // Identification is parsed first, so an InvalidMidVidException stops the work before the
        // summary file is read.
        extractMetadataDeviceInformation(identificationFileContent);

        EdfReader edfReader = new EdfReader();

        EDFFileInfo edfFileInfo = edfReader.read(cardFileReader.read(summaryDataFile));
        availableData = edfFileInfo.getNumberOfDays();
        startDate = edfFileInfo.getStartDate();
    }

    abstract void extractMetadataDeviceInformation(String identificationFileContent) throws InvalidMidVidException;

    protected static final String SERIAL_NUMBER_KEY = "SRN";
    protected static final String MID_KEY = "MID";
    protected static final String VID_KEY = "VID";

    /**
     * The decimal MID or VID of the identification file.
     */
    protected static Integer parseMidVid(String key, String value) throws InvalidMidVidException {
        try {
            // Surrounding whitespace is trimmed, so " 36 " gives 36. Null, an empty string or
            // "0x24" raise InvalidMidVidException naming the key and value.
            return Integer.valueOf(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            throw new InvalidMidVidException(String.format("Invalid %s '%s' in identification file", key, value));
        }
    }

    abstract CardInformation convert(CardInfo originalCardInfo);

    public boolean isSameCard(CardInfo originalCardInfo) {
        CardInformation cardInformation = convert(originalCardInfo);
        return equals(cardInformation);
    }

    @Override
    public String toJson() {
        // Keys and string values are wrapped in single quotes, while metaDataId and versionId are
        // written unquoted as numbers.
        return String.format("{'serialNumber':'%s', 'metaDataId':%s, 'versionId':%s, 'availableData':'%s', 'startDate':'%s', 'nightProfileEnabled':'%s'}",
                JsonUtil.nullToEmpty(serialNumber),
                JsonUtil.nullToEmpty(metaDataId),
                JsonUtil.nullToEmpty(versionId),
                JsonUtil.nullToEmpty(availableData),
                JsonUtil.nullToEmpty(startDate),
                JsonUtil.nullToEmpty(nightProfileEnabled)
        );
    }

}
