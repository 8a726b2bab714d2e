/*
 * Builds three rows about this month's payment flows in bei_intelpay: the total of flows with a
 * non-zero debit amount outside virtual accounts, the number matched by rule, automatch or beipay,
 * and the rounded-up share of the second in the first. A single QFilter serves the total and is
 * then narrowed in place by way for the second ORM count.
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
 * 本月付款入账情况
 */
public class ThisMonthPayEntryProcessHandler implements ICombineDataProcessHandler {

    @Override
    public List<Map<String, String>> combineData() {
        Tuple<Date,Date> monthTuple = this.getThisMonthDateRange();
        Date startDate = monthTuple.item1;
        Date endDate = monthTuple.item2;

        List<Map<String,String>> data = new ArrayList<>(3);

        // 当月付款入账中心流水总数
        QFilter qFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("debitamount", "!=", 0));
        // The range runs from the inclusive start to the exclusive end given by
        // getThisMonthDateRange.
        qFilter.and( new QFilter("bizdate", ">=", startDate));
        qFilter.and( new QFilter("bizdate", "<", endDate));
        qFilter.and(new QFilter("accountbank", "not in", BankAcctHelper.getVirtAcctIds()));
        ORM orm = ORM.create();
        int thisPayEntryCount = orm.count("digitTMPEPHQueryPay1","bei_intelpay",new QFilter[]{qFilter});
        data.add(buildData(ResManager.loadKDString("当月被动付款入账流水总数", "ThisMonthPayEntryHandler_1", "fi-cas-mservice", new Object[0]),
                String.valueOf(thisPayEntryCount), "dybdfkrzlszs", true));

        // 用于统计的语义：1、智能付款配单入账总数；2、统计语义为：流水配单+自动生成单据+规则配单方式下配单的流水数。
        // 主要按照 配单方式 进行区分统计。
        //	设计：按照主表进行过滤
        Set<String> receredWays = new HashSet<>(3);
        receredWays.add("rule");//规则
        receredWays.add("automatch");//流水配单
        receredWays.add("beipay");//自动生成单据
        // Added after the total is counted and without reassignment, so the total keeps every way
        // and the second count sees the base conditions plus this one.
        qFilter.and(new QFilter("receredway", "in", receredWays));
        int autoThisPayEntryCount = orm.count("digitTMPEPHQueryPay2","bei_intelpay",new QFilter[]{qFilter});
        data.add(buildData(ResManager.loadKDString("当月智能付款流水入账总数", "ThisMonthPayEntryHandler_2", "fi-cas-mservice", new Object[0]),
                String.valueOf(autoThisPayEntryCount), "dyznfklsrzzs", true));

        // 当月智能付款流水入账占比==当月智能付款流水入账总数/当月付款入账中心流水总数*100%，向上取整
        int percent = (int)Math.ceil(autoThisPayEntryCount * 100.0 / thisPayEntryCount);
        // For example, 9 of 12 flows gives 75, and 1 of 3 gives 33.33, rounded up to 34. With no
        // rows both counts are 0, 0.0/0 is NaN, and the int cast gives 0.
        data.add(buildData(ResManager.loadKDString("当月智能付款流水入账占比", "ThisMonthPayEntryHandler_3", "fi-cas-mservice", new Object[0]),
                String.valueOf(percent), "dyznfklsrzzb", false));

        return data;
    }
}
