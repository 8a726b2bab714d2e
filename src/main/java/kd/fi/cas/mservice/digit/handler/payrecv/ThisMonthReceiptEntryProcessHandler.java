/*
 * Builds three rows about this month's receipt flows in bei_intelrec: the total of flows with a
 * non-zero credit amount outside virtual accounts, how many of those were matched by rule,
 * automatch or beipay, and the rounded-up percentage of the second over the first. The total is an
 * ORM count. The second figure is the length of the array loaded with only the id field under the
 * same filter narrowed by way.
 */
package kd.fi.cas.mservice.digit.handler.payrecv;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.cas.mservice.digit.ICombineDataProcessHandler;
import kd.fi.cas.mservice.digit.helper.BankAcctHelper;

/**
 * 本月收款入账情况
 */
public class ThisMonthReceiptEntryProcessHandler implements ICombineDataProcessHandler {
    @Override
    public List<Map<String, String>> combineData() {
        Tuple<Date,Date> monthTuple = this.getThisMonthDateRange();
        Date startDate = monthTuple.item1;
        Date endDate = monthTuple.item2;

        List<Map<String,String>> data = new ArrayList<>(3);

        // 当月收款入账中心流水总数
        QFilter qFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("creditamount", "!=", 0));
        // The start is inclusive and the end exclusive.
        qFilter.and( new QFilter("bizdate", ">=", startDate));
        qFilter.and( new QFilter("bizdate", "<", endDate));
        qFilter.and(new QFilter("accountbank", "not in", BankAcctHelper.getVirtAcctIds()));
        ORM orm = ORM.create();
        int thisRecEntryCount = orm.count("digitLMMOPEPHQueryRec","bei_intelrec",new QFilter[]{qFilter});
        data.add(buildData(ResManager.loadKDString("当月收款入账中心流水总数", "ThisMonthReceiptEntryHandler_1", "fi-cas-mservice", new Object[0]),
                String.valueOf(thisRecEntryCount), "dyskrzzxlszs", true));

        // 用于统计的语义：1、智能收款配单入账总数；2、统计语义为：流水配单+自动生成单据+规则配单方式下配单的流水数。
        // 主要按照 配单方式 进行区分统计。
        //	设计：按照主表进行过滤
        Set<String> receredWays = new HashSet<>(3);
        receredWays.add("rule");//规则
        receredWays.add("automatch");//流水配单
        receredWays.add("beipay");//自动生成单据
        // The way condition joins the shared filter only after the total is counted, so the total
        // keeps every way.
        qFilter.and(new QFilter("receredway", "in", receredWays));
        DynamicObject[] interrecs = BusinessDataServiceHelper.load("bei_intelrec","id",new QFilter[]{qFilter});
        // The number of loaded rows stands for the count; a null array is treated as 0.
        int autoThisRecEntryCount = interrecs != null ? interrecs.length : 0;
        data.add(buildData(ResManager.loadKDString("当月智能收款流水入账总数", "ThisMonthReceiptEntryHandler_2", "fi-cas-mservice", new Object[0]),
                String.valueOf(autoThisRecEntryCount), "dyznsklsrzzs", true));

        // 当月智能收款流水入账占比==当月智能收款流水入账总数/当月收款入账中心流水总数*100%，向上取整
        int percent = (int)Math.ceil(autoThisRecEntryCount * 100.0 / thisRecEntryCount);
        // For example, 50 of 80 flows gives 62.5, rounded up to 63. With no rows both figures are
        // 0, 0.0/0 is NaN, and the int cast gives 0.
        data.add(buildData(ResManager.loadKDString("当月智能收款流水入账占比", "ThisMonthReceiptEntryHandler_3", "fi-cas-mservice", new Object[0]),
                String.valueOf(percent), "dyznsklsrzzb", false));

        return data;
    }
}
