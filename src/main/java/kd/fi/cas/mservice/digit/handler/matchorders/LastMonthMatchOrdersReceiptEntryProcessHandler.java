/*
 * Reports three figures on last month's receipt flows in bei_intelrec. The first is the total that
 * matches the filter. The second is how many of those have a listed receredway or none at all. The
 * third is that count as a percentage of the total, rounded up. Both queries share one filter, so
 * the second figure never exceeds the first.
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
 * 上月智能收款配单入账情况
 */
public class LastMonthMatchOrdersReceiptEntryProcessHandler implements ICombineDataProcessHandler {
    @Override
    public List<Map<String, String>> combineData() {
        //上月定义
        Tuple<Date, Date> lastMonthDateRange = getLastMonthDateRange();
        // Collects the three rows in order: total, matched count, ratio.
        List<Map<String, String>> data = new ArrayList<>(3);
        // Filter: receredtype "3", a non-zero credit amount, bizdate from the start of last month
        // inclusive to the end exclusive, and no account from BankAcctHelper.getVirtAcctIds.
        QFilter qFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("creditamount", "!=", 0))
                .and(new QFilter("bizdate", ">=", lastMonthDateRange.item1))
                .and(new QFilter("bizdate", "<", lastMonthDateRange.item2))
                .and(new QFilter("accountbank", "not in", BankAcctHelper.getVirtAcctIds()));
        ORM orm = ORM.create();
        // This total is the denominator of the ratio below.
        int lastRecEntryCount = orm.count("digitLMMOREPHQueryRec", "bei_intelrec", new QFilter[]{qFilter});
        //上月收款入账中心流水总数
        data.add(buildData(ResManager.loadKDString("上月收款入账中心流水总数", "LastMonthMatchOrdersReceiptEntry_1", "fi-cas-mservice",
                new Object[0]), String.valueOf(lastRecEntryCount), "syskrzzxlszs", true));

        //上月智能收款入账总数
        Set<String> receredWays = new HashSet<>(1);

        receredWays.add("automatch");
        receredWays.add("beipay");
        receredWays.add("rule");
        receredWays.add("claim");
        receredWays.add("hand");
        receredWays.add("handmerge");

        // Loads id and receredway with the same filter, so only rows counted above are examined.
        DynamicObject[] interrecs = BusinessDataServiceHelper.load("bei_intelrec", "id,receredway", new QFilter[]{qFilter});
        // Keeps rows whose receredway is in the set or is empty.
        List<DynamicObject> interrecsLst = Arrays.stream(interrecs).filter(o -> {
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
        int autoLastRecEntryCount = interrecsLst != null ? interrecsLst.size() : 0;
        data.add(buildData(ResManager.loadKDString("上月智能收款配单入账总数", "LastMonthMatchOrdersReceiptEntry_2", "fi-cas-mservice",
                new Object[0]), String.valueOf(autoLastRecEntryCount), "syznskpdrzzs", true));

        //占比
        int percent = (int) Math.ceil(autoLastRecEntryCount * 100.0 / lastRecEntryCount);
        // The ratio uses double division and a ceiling. For example, 1 of 3 gives 33.33, reported
        // as 34. Unlike the two count rows, this row passes false as the last argument.
        data.add(buildData(ResManager.loadKDString("上月智能收款配单入账占比", "LastMonthMatchOrdersReceiptEntry_3", "fi-cas-mservice",
                new Object[0]), String.valueOf(percent), "syznskpdrzzb", false));
        return data;
    }
}
