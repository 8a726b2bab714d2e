/*
 * Reports three figures on last month's passive payment flows in bei_intelpay. The first is the
 * total that matches the filter. The second is how many of those have a listed receredway or none
 * at all. The third is that count as a percentage of the total, rounded up. Both figures use the
 * same filter, so the second is always a subset of the first.
 */
package kd.fi.cas.mservice.digit.handler.matchorders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.mservice.digit.ICombineDataProcessHandler;
import kd.fi.cas.mservice.digit.helper.BankAcctHelper;
import kd.fi.cas.util.EmptyUtil;

/**
 * 上月智能付款配单入账情况
 */
public class LastMonthMatchOrdersPayEntryProcessHandler implements ICombineDataProcessHandler {
    @Override
    public List<Map<String, String>> combineData() {
        Tuple<Date, Date> lastMonthDateRange = getLastMonthDateRange();
        Date startDate = lastMonthDateRange.item1;
        Date endDate = lastMonthDateRange.item2;
        List<Map<String, String>> data = new ArrayList<>(3);

        // Filter: receredtype "3", a non-zero debit amount, bizdate in the half-open range [start,
        // end), and accountbank outside the ids from BankAcctHelper.getVirtAcctIds.
        QFilter qFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("debitamount", "!=", 0))
                .and(new QFilter("bizdate", ">=", startDate))
                .and(new QFilter("bizdate", "<", endDate))
                .and(new QFilter("accountbank", "not in", BankAcctHelper.getVirtAcctIds()));
        // 动账金额不等于零，自动化场景不包括虚拟账户
        ORM orm = ORM.create();
        // This total is the denominator of the percentage below.
        int lastPayEntryCount = orm.count("digitLMMOPEPHQueryPay", "bei_intelpay", new QFilter[]{qFilter});
        //上月被动付款入账流水总数
        data.add(buildData(ResManager.loadKDString("上月被动付款入账流水总数", "LastMonthMatchOrdersPayEntry_1", "fi-cas-mservice",
                new Object[0]), String.valueOf(lastPayEntryCount), "sybdfkrzlszs", true));

        //上月智能付款入账总数
        Set<String> receredWays = new HashSet<>(1);
        receredWays.add("automatch");
        receredWays.add("beipay");
        receredWays.add("rule");
        receredWays.add("claim");
        receredWays.add("hand");
        receredWays.add("handmerge");
        // Loads only id and receredway, with the same filter as the count.
        DynamicObject[] intelpays = BusinessDataServiceHelper.load("bei_intelpay", "id,receredway", new QFilter[]{qFilter});

        // Keeps rows whose receredway is in the set or is empty, since rows with no way recorded
        // count as matched.
        List<DynamicObject> intelpaysLst = Arrays.stream(intelpays).filter(o -> {
            boolean result = false;
            String receredway = o.getString("receredway");
            if (receredWays.contains(receredway)) {
                result = true;
            } else {
                if (EmptyUtil.isEmpty(receredway)) {
                    result = true;
                }
            }
            return result;
        }).collect(Collectors.toList());

        // The auto-matched count used as the numerator.
        int autoLastPayEntryCount = intelpaysLst != null ? intelpaysLst.size() : 0;
        data.add(buildData(ResManager.loadKDString("上月智能付款配单入账总数", "LastMonthMatchOrdersPayEntry_2", "fi-cas-mservice",
                new Object[0]), String.valueOf(autoLastPayEntryCount), "syznfkpdrzzs", true));

        //占比
        int percent = (int) Math.ceil(autoLastPayEntryCount * 100.0 / lastPayEntryCount);
        // The percentage uses double division and then a ceiling. For example, 7 of 9 gives 77.78,
        // reported as 78. The two count rows pass true as the last argument, while this ratio row
        // passes false.
        data.add(buildData(ResManager.loadKDString("上月智能付款配单入账占比", "LastMonthMatchOrdersPayEntry_3", "fi-cas-mservice",
                new Object[0]), String.valueOf(percent), "syznfkpdzb", false));
        return data;
    }

}
