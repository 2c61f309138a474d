/*
 * Date helpers that test whether two day ranges overlap, give a fixed year-month-day display mask
 * per field, and format a date by a mask.
 */
package kd.hr.hlcm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 日期工具：区间交叉、日期字段显示格式
 */
public class DateUtil {

    private static final String DEFAULT_MASK = "yyyy-MM-dd";

    private DateUtil() {
    }

    /**
     * 两个日期区间（含首尾日）是否交叉，开始或结束为空视为不限
     */
    public static boolean isInterSection(Date start1, Date end1, Date start2, Date end2) {
        boolean firstEndsBefore = end1 != null && start2 != null && HRDateTimeUtils.dayBefore(end1, start2);
        // The ranges count as crossing unless one range's end is dayBefore the other's start; a
        // null on either side of a check skips it, so a null start or end never rules out an
        // overlap.
        boolean secondEndsBefore = end2 != null && start1 != null && HRDateTimeUtils.dayBefore(end2, start1);
        return !firstEndsBefore && !secondEndsBefore;
    }

    /**
     * 实体日期字段的显示格式（日期字段均按年月日显示）
     */
    public static Map<String, String> getTimeMask(String entityNumber, List<String> fields) {
        // entityNumber is not read; every listed field gets yyyy-MM-dd.
        Map<String, String> masks = new HashMap<>(fields.size());
        for (String field : fields) {
            masks.put(field, DEFAULT_MASK);
        }
        return masks;
    }

    /**
     * 按格式显示日期，日期为空返回空串，格式为空按年月日
     */
    public static String formatDateByMask(Date date, String mask) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(mask == null || mask.isEmpty() ? DEFAULT_MASK : mask).format(date);
    }
}
