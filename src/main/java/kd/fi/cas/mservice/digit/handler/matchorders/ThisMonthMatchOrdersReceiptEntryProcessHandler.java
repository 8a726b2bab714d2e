/*
 * Builds three rows for this month's receipt flows in bei_intelrec: the total of flows matching a
 * base filter, how many of those have one of six listed match ways or no way at all, and the
 * rounded-up percentage of the second over the first. The total comes from an ORM count. The
 * second figure comes from loading id and receredway for every row of the same filter and checking
 * the way in memory, so rows with an empty way can be counted too. The date range and the row maps
 * come from the ICombineDataProcessHandler defaults.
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
 * 本月收款入账配单情况
 */
public class ThisMonthMatchOrdersReceiptEntryProcessHandler implements ICombineDataProcessHandler {
    @Override
    public List<Map<String, String>> combineData() {
        Tuple<Date,Date> monthTuple = this.getThisMonthDateRange();
        Date startDate = monthTuple.item1;
        Date endDate = monthTuple.item2;

        List<Map<String,String>> data = new ArrayList<>(3);

        // 本月收款入账中心流水总数
        QFilter qFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("creditamount", "!=", 0));
        // The start bound is inclusive and the end bound exclusive, so a row dated exactly at the
        // range end falls outside this month.
        qFilter.and( new QFilter("bizdate", ">=", startDate));
        qFilter.and( new QFilter("bizdate", "<", endDate));
        // Both figures leave out accounts from BankAcctHelper.getVirtAcctIds, because the second
        // figure is drawn from this same filter.
        qFilter.and(new QFilter("accountbank", "not in", BankAcctHelper.getVirtAcctIds()));
        ORM orm = ORM.create();
        int thisRecEntryCount = orm.count("digitTMMOREPHQueryRec","bei_intelrec",new QFilter[]{qFilter});
        data.add(buildData(ResManager.loadKDString("当月收款入账中心流水总数", "ThisMonthMatchOrdersReceiptEntry_1", "fi-cas-mservice", new Object[0]),
                String.valueOf(thisRecEntryCount), "dyskrzzxlszs", true));

        // 当月智能收款配单入账总数
        // 1、智能收款配单入账总数；
        // 2、统计语义为：流水配单+自动生成单据+按协议认领+规则配单+人工+合单等方式下配单的流水数，以及配单方式为空的流水数。主要按照 配单方式 进行区分统计；
        //	设计：按照主表进行过滤
        Set<String> receredWays = new HashSet<>(1);
        receredWays.add("automatch");//流水配单
        receredWays.add("beipay");//自动生成单据
        receredWays.add("rule");//规则
        receredWays.add("claim");//按协议认领
        receredWays.add("hand");//人工
        receredWays.add("handmerge");//合单
        // Loads every row of the base filter, not only those with a listed way. The way is checked
        // below so that rows with no way are kept; an in condition on the listed set would not
        // return those rows.
        DynamicObject[] interrecs = BusinessDataServiceHelper.load("bei_intelrec","id,receredway",new QFilter[]{qFilter});
        // A row passes when its way is in the set or EmptyUtil.isEmpty reports it empty; any other
        // way is dropped, so the result is a subset of the rows counted above.
        List<DynamicObject> interrecsLst = Arrays.stream(interrecs).filter(o->{
            boolean result = false;
            String receredway = o.getString("receredway");
            if (receredWays.contains(receredway)) {
                result = true;
            } else if (EmptyUtil.isEmpty(receredway)) {
                result = true;
            }
            return result;
        }).collect(Collectors.toList());
        int autoThisRecEntryCount = interrecsLst != null ? interrecsLst.size() : 0;
        data.add(buildData(ResManager.loadKDString("当月智能收款配单入账总数", "ThisMonthMatchOrdersReceiptEntry_2", "fi-cas-mservice", new Object[0]),
                String.valueOf(autoThisRecEntryCount), "dyznskpdrzzs", true));

        // 当月智能收款配单入账占比==当月智能收款配单入账总数/当月收款入账中心流水总数*100%，向上取整
        int percent = (int) Math.ceil(autoThisRecEntryCount * 100.0 / thisRecEntryCount);
        // The percent is computed in double. For example, 45 of 60 flows gives 75.0, kept as 75,
        // and 7 of 9 gives 77.78, rounded up to 78. With no rows both counts are 0, 0.0/0 is NaN,
        // and the int cast turns it into 0.
        data.add(buildData(ResManager.loadKDString("当月智能收款配单入账占比", "ThisMonthMatchOrdersReceiptEntry_3", "fi-cas-mservice", new Object[0]),
                String.valueOf(percent), "dyznskpdrzzb", false));

        return data;
    }
}
