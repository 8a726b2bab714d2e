/*
 * Shared contract for the monthly figure handlers. combineData returns the rows, and the default
 * methods give every handler the same month windows and the same row shape. The windows are worked
 * out on each call from the system clock in the default time zone, and flag is stored as the text
 * "true" or "false".
 */
package kd.fi.cas.mservice.digit;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;

/**
 * 月度数据处理接口：生成技能结果的数据行
 */
public interface ICombineDataProcessHandler {

    List<Map<String, String>> combineData();

    /**
     * 当月日期范围：当月第一天零点（含）至下月第一天零点（不含）
     */
    default Tuple<Date, Date> getThisMonthDateRange() {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        return new Tuple<>(Date.from(first.atStartOfDay(ZoneId.systemDefault()).toInstant()),
                Date.from(first.plusMonths(1).atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    /**
     * 上月日期范围：上月第一天零点（含）至当月第一天零点（不含）
     */
    default Tuple<Date, Date> getLastMonthDateRange() {
        // In the first month of a year this moves back to the last month of the previous year. The
        // end reuses this month's start, so the two windows meet with no gap or overlap.
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        return new Tuple<>(Date.from(first.atStartOfDay(ZoneId.systemDefault()).toInstant()),
                getThisMonthDateRange().item1);
    }

    /**
     * 生成一行数据，flag：数量行为true，占比行为false
     */
    default Map<String, String> buildData(String name, String value, String id, boolean flag) {
        Map<String, String> row = new HashMap<>(4);
        row.put("name", name);
        row.put("value", value);
        row.put("id", id);
        row.put("flag", String.valueOf(flag));
        return row;
    }
}
