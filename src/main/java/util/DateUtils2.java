/*
 * Static helpers that turn dates and second counts into the short texts shown in list rows, using
 * the device's locale formats from the Context. Absolute times go through one private formatter
 * that applies the zone before formatting.
 */
package util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and duration texts for the list rows. A null time zone means the device's own.
 */
public class DateUtils2 {

    /**
     * Both calendars use the device's default zone, so two instants on the same local day compare
     * equal even if they are hours apart.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar first = Calendar.getInstance();
        first.setTime(a);
        Calendar second = Calendar.getInstance();
        second.setTime(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTime(Context context, Date date, TimeZone timeZone) {
        return format(android.text.format.DateFormat.getTimeFormat(context), date, timeZone);
    }

    public static String formatDate(Context context, Date date, TimeZone timeZone) {
        return format(android.text.format.DateFormat.getDateFormat(context), date, timeZone);
    }

    /**
     * The context and timeZone arguments are not used here: the span is worked out from epoch
     * milliseconds against the current time, rounded to whole minutes and abbreviated.
     */
    public static String formatRelativeTime(Context context, Date date, TimeZone timeZone) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString();
    }

    /**
     * Seconds as m:ss, or h:mm:ss from an hour on; no duration gives an empty text.
     */
    public static String formatDuration(Integer seconds) {
        if (seconds == null || seconds < 0) {
            return "";
        }
        // Example: 3725 gives h = 1, m = 62 % 60 = 2, s = 5, printed as "1:02:05"; 1530 gives h =
        // 0 and prints "25:30".
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
    }

    private static String format(DateFormat format, Date date, TimeZone timeZone) {
        // The zone is set on the format object before each use, falling back to the device zone
        // when none is given.
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(date);
    }
}
