/*
 * Reports three figures on this month's passive payment flows in bei_intelpay. The first is the
 * total that matches the filter. The second is how many of those have a listed receredway or none
 * at all. The third is that count as a percentage of the total, rounded up. The date range comes
 * from getThisMonthDateRange, and both queries share one filter, so the matched count never
 * exceeds the total.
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
 * 当月智能付款配单入账情况
 */
public class ThisMonthMatchOrdersPayEntryProcessHandler implements ICombineDataProcessHandler {

    @Override
    public List<Map<String, String>> combineData() {
        Tuple<Date, Date> dateRange = getThisMonthDateRange();
        Date startDate = dateRange.item1;
        Date endDate = dateRange.item2;
        List<Map<String, String>> data = new ArrayList<>(3);

        // Filter: receredtype "3", a non-zero debit amount, bizdate in the half-open range [start,
        // end), and accountbank outside BankAcctHelper.getVirtAcctIds.
        QFilter qFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("debitamount", "!=", 0))
                .and(new QFilter("bizdate", ">=", startDate))
                .and(new QFilter("bizdate", "<", endDate))
                .and(new QFilter("accountbank", "not in", BankAcctHelper.getVirtAcctIds()));
        // 动账金额不等于零，自动化场景不包括虚拟账户
        ORM orm = ORM.create();
        // This counts this month's range; it is the denominator of the ratio.
        int thisPayEntryCount = orm.count("digitTMMOPEPHQueryPay", "bei_intelpay", new QFilter[]{qFilter});
        //当月被动付款入账流水总数
        data.add(buildData(ResManager.loadKDString("当月被动付款入账流水总数", "ThisMonthMatchOrdersPayEntry_1", "fi-cas-mservice",
                new Object[0]), String.valueOf(thisPayEntryCount), "dybdfkrzlszs", true));

        //当月智能付款入账总数
        Set<String> receredWays = new HashSet<>(1);
        receredWays.add("automatch");
        receredWays.add("beipay");
        receredWays.add("rule");
        receredWays.add("claim");
        receredWays.add("hand");
        receredWays.add("handmerge");
        // Loads id and receredway under the same filter as the count.
        DynamicObject[] intelpays = BusinessDataServiceHelper.load("bei_intelpay", "id,receredway", new QFilter[]{qFilter});
        // Keeps rows whose receredway is in the set, and rows where it is empty.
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

        // The matched count used as the numerator.
        int autoThisPayEntryCount = intelpaysLst != null ? intelpaysLst.size() : 0;
        data.add(buildData(ResManager.loadKDString("当月智能付款配单入账总数", "ThisMonthMatchOrdersPayEntry_2", "fi-cas-mservice",
                new Object[0]), String.valueOf(autoThisPayEntryCount), "dyznfkpdrzzs", true));

        //当月智能付款入账占比
        int percent = (int) Math.ceil(autoThisPayEntryCount * 100.0 / thisPayEntryCount);
        // The ratio uses double division and a ceiling. For example, 45 of 50 gives 90.0, reported
        // as 90. This row passes false as the last argument, while both count rows pass true.
        data.add(buildData(ResManager.loadKDString("当月智能付款配单入账占比", "ThisMonthMatchOrdersPayEntry_3", "fi-cas-mservice",
                new Object[0]), String.valueOf(percent), "dyznfkpdrzzb", false));
        return data;
    }


}
