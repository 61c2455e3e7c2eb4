/*
 * Holds one writable volume's drive, label, serial number and data flag, and renders them through
 * toJson as single-quoted JSON-like text.
 */
package syneza.cardtocloud.cardsettings;

import syneza.cardtocloud.JsonObject;

public class WriteableVolume implements JsonObject {
    private final String driveLetter;
    private final String drive;
    private final String label;
    private String serialNo;
    private boolean hasData;

    /**
     * The drive must be non-empty, since its first character becomes driveLetter; for a drive
     * "E:\" the letter is "E".
     */
    public WriteableVolume(String drive, String label, String serial, boolean data) {
        this.driveLetter = drive.substring(0,1);
        this.drive = drive;
        this.label = label;
        this.serialNo = serial;
        this.hasData = data;
    }
    
    @Override
    public String toJson() {
        // hasData is written inside quotes, as 'true' or 'false', while each of the other values
        // passes through escape first.
        return String.format("{'drive':'%s',"
                + "'label':'%s',"
                + "'driveLetter':'%s',"
                + "'serialNo':'%s',"
                + "'hasData':'%s'"
                + "}",
                escape(drive),
                escape(label),
                escape(driveLetter),
                escape(serialNo),
                String.valueOf(hasData)
        );
    }

    /**
     * Escapes backslashes and single quotes, so that the value stays inside its quoted string.
     */
    private static String escape(String value) {
        // A null value becomes the text "null" through String.valueOf; backslashes are doubled
        // before quotes are escaped, so the backslashes added for quotes are not doubled again.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }



    public String getDriveLetter() {
        return driveLetter;
    }

    public String getDrive() {
        return drive;
    }

    public String getLabel() {
        return label;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public boolean isHasData() {
        return hasData;
    }

}
