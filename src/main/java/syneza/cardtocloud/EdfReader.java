/*
 * Parses the day count and the start date from fixed-position ASCII fields of an EDF header and
 * returns them as EDFFileInfo.
 */
package syneza.cardtocloud;

import java.nio.charset.StandardCharsets;

/**
 * Reads the fixed 256-byte header of the summary EDF file.
 */
public class EdfReader {
    private static final int START_DATE_OFFSET = 168;
    private static final int NUMBER_OF_RECORDS_OFFSET = 236;
    private static final int RECORD_DURATION_OFFSET = 244;
    private static final int FIELD_LENGTH = 8;
    private static final int SECONDS_PER_DAY = 86400;
    /**
     * EDF years 85 to 99 are 1985 to 1999; 00 to 84 are 2000 to 2084.
     */
    private static final int FIRST_CENTURY_YEAR = 85;

    public EDFFileInfo read(byte[] edf) {
        long records = Long.parseLong(field(edf, NUMBER_OF_RECORDS_OFFSET));
        double recordDuration = Double.parseDouble(field(edf, RECORD_DURATION_OFFSET));
        // Total recorded seconds divided by 86400, truncated: 1440 records of 60 seconds give 1
        // day, and 1000 records give 0.
        int days = (int) (records * recordDuration / SECONDS_PER_DAY);

        // dd.mm.yy
        String[] date = field(edf, START_DATE_OFFSET).split("\\.");
        int year = Integer.parseInt(date[2]);
        year += year >= FIRST_CENTURY_YEAR ? 1900 : 2000;
        // Month and day keep their two-digit text, so a field of 05.03.21 becomes 20210305.
        return new EDFFileInfo(days, year + date[1] + date[0]);
    }

    private static String field(byte[] edf, int offset) {
        // Each field is 8 bytes, and trimming drops its space padding.
        return new String(edf, offset, FIELD_LENGTH, StandardCharsets.US_ASCII).trim();
    }
}
