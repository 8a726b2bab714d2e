/*
 * Builds three rows about last month's receipt flows in bei_intelrec: the total of flows with a
 * non-zero credit amount outside virtual accounts, how many of them were matched by rule,
 * automatch or beipay, and the rounded-up percentage between the two. Both figures come from ORM
 * counts over one QFilter, which is narrowed by way only after the total is taken.
 */
package kd.fi.cas.mservice.digit.handler.payrecv;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.fi.cas.mservice.digit.ICombineDataProcessHandler;
import kd.fi.cas.mservice.digit.helper.BankAcctHelper;

/**
 * 上月收款入账情况
 */
public class LastMonthReceiptEntryProcessHandler implements ICombineDataProcessHandler {
    @Override
    public List<Map<String, String>> combineData() {
        Tuple<Date,Date> monthTuple = this.getLastMonthDateRange();

        List<Map<String,String>> data = new ArrayList<>(3);

        // 上月收款入账中心流水总数
        QFilter qFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("creditamount", "!=", 0));
        // The start is inclusive and the end exclusive, using the pair from getLastMonthDateRange.
        qFilter.and( new QFilter("bizdate", ">=", monthTuple.item1));
        qFilter.and( new QFilter("bizdate", "<", monthTuple.item2));
        qFilter.and(new QFilter("accountbank", "not in", BankAcctHelper.getVirtAcctIds()));
        ORM orm = ORM.create();
        int lastRecEntryCount = orm.count("digitLMREPHQueryRec1","bei_intelrec",new QFilter[]{qFilter});
        data.add(buildData(ResManager.loadKDString("上月收款入账中心流水总数", "LastMonthReceiptEntryHandler_1", "fi-cas-mservice", new Object[0]),
                String.valueOf(lastRecEntryCount), "syskrzzxlszs", true));

        // 用于统计的语义：1、智能收款配单入账总数；2、统计语义为：流水配单+自动生成单据+规则配单方式下配单的流水数。
        // 主要按照 配单方式 进行区分统计。
        //	设计：按照主表进行过滤
        Set<String> receredWays = new HashSet<>(3);
        receredWays.add("rule");//规则
        receredWays.add("automatch");//流水配单
        receredWays.add("beipay");//自动生成单据
        // The way condition is added in place and after the first count. Moving it earlier would
        // shrink the total and push the percentage toward 100.
        qFilter.and(new QFilter("receredway", "in", receredWays));
        int autoLastRecEntryCount = orm.count("digitLMREPHQueryRec2","bei_intelrec",new QFilter[]{qFilter});
        data.add(buildData(ResManager.loadKDString("上月智能收款流水入账总数", "LastMonthReceiptEntryHandler_2", "fi-cas-mservice", new Object[0]),
                String.valueOf(autoLastRecEntryCount), "syznsklsrzzs", true));

        // 上月智能收款流水入账占比==上月智能收款流水入账总数/上月收款入账中心流水总数*100%，向上取整
        int percent = (int)Math.ceil(autoLastRecEntryCount * 100.0 / lastRecEntryCount);
        // For example, 30 of 40 flows gives 75, and 2 of 3 gives 66.67, rounded up to 67. With no
        // rows both counts are 0, 0.0/0 is NaN, and the int cast gives 0.
        data.add(buildData(ResManager.loadKDString("上月智能收款流水入账占比", "LastMonthReceiptEntryHandler_3", "fi-cas-mservice", new Object[0]),
                String.valueOf(percent), "syznsklsrzzb", false));

        return data;
    }
}
