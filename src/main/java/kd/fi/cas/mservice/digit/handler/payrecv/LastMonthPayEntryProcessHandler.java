/*
 * Builds three rows about last month's payment flows in bei_intelpay: the total of flows with a
 * non-zero debit amount outside virtual accounts, how many of those were matched by rule,
 * automatch or beipay, and the rounded-up percentage of the second over the first. One QFilter is
 * built for the total and then narrowed with the way condition for the second count. The second
 * count's filter therefore holds every condition of the first plus that way condition.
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
     * 上月付款入账情况
     */
    public class LastMonthPayEntryProcessHandler implements ICombineDataProcessHandler {

        @Override
        public List<Map<String, String>> combineData() {
            Tuple<Date,Date> monthTuple = this.getLastMonthDateRange();
            Date startDate = monthTuple.item1;
            Date endDate = monthTuple.item2;

            List<Map<String,String>> data = new ArrayList<>(3);

            // 上月付款入账中心流水总数
            QFilter qFilter = new QFilter("receredtype", "=", "3")
                    .and(new QFilter("debitamount", "!=", 0));
            qFilter.and( new QFilter("bizdate", ">=", startDate));
            qFilter.and( new QFilter("bizdate", "<", endDate));
            // Both counts exclude virtual accounts, since the second count reuses this filter.
            qFilter.and(new QFilter("accountbank", "not in", BankAcctHelper.getVirtAcctIds()));
            ORM orm = ORM.create();
            int lastPayEntryCount = orm.count("digitLMPEPHQueryPay1","bei_intelpay",new QFilter[]{qFilter});
            data.add(buildData(ResManager.loadKDString("上月被动付款入账流水总数", "LastMonthPayEntryHandler_1", "fi-cas-mservice", new Object[0]),
                    String.valueOf(lastPayEntryCount), "sybdfkrzlszs", true));

            // 上月智能付款流水入账总数
            // 用于统计的语义：1、智能付款配单入账总数；2、统计语义为：流水配单+自动生成单据+规则配单方式下配单的流水数。
            // 主要按照 配单方式 进行区分统计。
            //	设计：按照主表进行过滤
            Set<String> receredWays = new HashSet<>(3);
            receredWays.add("rule");//规则
            receredWays.add("automatch");//流水配单
            receredWays.add("beipay");//自动生成单据
            // The return value of and is not kept, so this step relies on and extending qFilter
            // itself. It runs after the total is counted, which keeps the total unrestricted by
            // way.
            qFilter.and(new QFilter("receredway", "in", receredWays));
            int autoLastPayEntryCount = orm.count("digitLMPEPHQueryPay2","bei_intelpay",new QFilter[]{qFilter});
            data.add(buildData(ResManager.loadKDString("上月智能付款流水入账总数", "LastMonthPayEntryHandler_2", "fi-cas-mservice", new Object[0]),
                    String.valueOf(autoLastPayEntryCount), "syznfklsrzzs", true));

            // 上月智能付款流水入账占比==上月智能付款流水入账总数/上月付款入账中心流水总数*100%，向上取整
            int percent = (int)Math.ceil(autoLastPayEntryCount * 100.0 / lastPayEntryCount);
            // For example, 18 of 24 flows gives 75, kept as 75, and 5 of 6 gives 83.33, rounded up
            // to 84. With no rows both counts are 0, 0.0/0 is NaN, and the int cast yields 0.
            data.add(buildData(ResManager.loadKDString("上月智能付款流水入账占比", "LastMonthPayEntryHandler_3", "fi-cas-mservice", new Object[0]),
                    String.valueOf(percent), "syznfklsrzzb", false));

            return data;
        }
    }
