/*
 * Turns a Date into the two strings the HST device format uses, computed once in the constructor:
 * the date as two-digit day, two-digit month and four-digit year with no separators, and the time
 * as 24-hour HHmmss.
 */
package syneza.cardtocloud.hst.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HSTDateTimeFormatter {

    private static final SimpleDateFormat HST_DEVICE_DATE_FORMAT
            = new SimpleDateFormat("ddMMyyyy");
    private static final SimpleDateFormat HST_DEVICE_TIME_FORMAT
            = new SimpleDateFormat("HHmmss");
    private final String formattedDate;
    private final String formattedTime;

    public HSTDateTimeFormatter(Date date) {

        this.formattedDate = HST_DEVICE_DATE_FORMAT.format(date);
        // Both patterns use the JVM default time zone; 2:07:09 pm becomes "140709".
        this.formattedTime = HST_DEVICE_TIME_FORMAT.format(date);
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public String getFormattedTime() {
        return formattedTime;
    }
}
