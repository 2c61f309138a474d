/* Stand-in of the host platform's HRInteDateTimeUtil: a date field formatted by its display mask (always yyyy-MM-dd here). */
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRInteDateTimeUtil {
    public static String formatDate(String entity, String field, Date date) {
        return HRDateTimeUtils.format(date, HRDateTimeUtils.YYYY_MM_DD);
    }
}
