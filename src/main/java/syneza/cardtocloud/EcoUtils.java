package syneza.cardtocloud;

import java.util.Calendar;
import java.util.Date;

public final class EcoUtils {
    private static final int NOON = 12;

    private EcoUtils() {
    }

    public static Calendar edfStartDateToCalendar(Date startDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        return calendar;
    }

    /**
     * The noon that starts the night holding the given time: the same day's noon from noon on, the
     * day before's noon until then.
     */
    public static Calendar edfStartDateToSessionDate(Calendar edfStartDate) {
        Calendar sessionDate = (Calendar) edfStartDate.clone();
        if (sessionDate.get(Calendar.HOUR_OF_DAY) < NOON) {
            sessionDate.add(Calendar.DAY_OF_MONTH, -1);
        }
        sessionDate.set(Calendar.HOUR_OF_DAY, NOON);
        sessionDate.set(Calendar.MINUTE, 0);
        sessionDate.set(Calendar.SECOND, 0);
        sessionDate.set(Calendar.MILLISECOND, 0);
        return sessionDate;
    }

    /**
     * Whole minutes from the first time to the second.
     */
    public static long differenceInMinutes(Calendar from, Calendar to) {
        return (to.getTimeInMillis() - from.getTimeInMillis()) / (60 * 1000);
    }
}
