/*
 * Static helpers that format the current date and time, compute the instant one day ahead, and
 * render a millisecond duration as minutes and seconds.
 */
package com.fenrivel.utils.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static String getCurrentDate()
    {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        // Uses the default locale and time zone; the year has two digits.
        return new SimpleDateFormat("dd.MM.yy").format(now);
    }

    public static String getCurrentTime()
    {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        return new SimpleDateFormat("HH:mm:ss a").format(now);
    }

    public static long getTomorrowMillis() {
        final Calendar calendar = Calendar.getInstance();

        calendar.setTime(calendar.getTime());
        // Adding one calendar day keeps the wall-clock time, and the result is returned as epoch
        // milliseconds.
        calendar.add(Calendar.DATE, 1);

        return calendar.getTime().getTime();
    }

    public static String formatDuration(long duration) {
        // Whole hours are dropped: 3,725,000 ms is 1 h 2 min 5 s and formats as 02:05.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) -
                java.util.concurrent.TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) -
                java.util.concurrent.TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));

        return String.format("%02d:%02d",
                minutes,
                seconds);
    }
}
