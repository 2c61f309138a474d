/* Stand-in of the host platform's HRDateTimeUtils: date formatting and arithmetic. */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
    public static final String YYYY_MM_DD = "yyyy-MM-dd";

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(field, amount);
        return c.getTime();
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DAY_OF_MONTH, (int) days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /** The date at midnight. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** True if a falls on an earlier day than b. */
    public static boolean dayBefore(Date a, Date b) {
        return truncateDate(a).compareTo(truncateDate(b)) < 0;
    }

    /** True if a falls on a later day than b. */
    public static boolean dayAfter(Date a, Date b) {
        return truncateDate(a).compareTo(truncateDate(b)) > 0;
    }

    public static String formatDate(Date date) {
        return date == null ? "" : format(date, YYYY_MM_DD);
    }

    public static Date getBeforeDay(Date date) {
        return date == null ? null : addDay(date, -1);
    }

    public static Date getNextDay(Date date) {
        return date == null ? null : addDay(date, 1);
    }

    public static long dateDiff(String unit, Date start, Date end) {
        long days = (truncateDate(end).getTime() - truncateDate(start).getTime()) / 86_400_000L;
        return days;
    }
}
