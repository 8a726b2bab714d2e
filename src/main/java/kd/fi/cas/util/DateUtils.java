/*
 * Converts between Date and text using SimpleDateFormat patterns, with a new formatter on each
 * call. Formatting null gives null, and text that does not fit the pattern parses to null instead
 * of throwing.
 */
package kd.fi.cas.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    public static String formatString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按格式解析日期，无法解析时返回null
     */
    public static Date stringToDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // With lenient parsing off, out-of-range fields are rejected, so a month of 13 returns
        // null instead of rolling into the next year.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
