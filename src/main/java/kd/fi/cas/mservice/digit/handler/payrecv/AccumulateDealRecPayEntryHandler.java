/*
 * Produces the skill run result for the receive-and-pay skill. It copies the skill number and run
 * window from the context and stamps the creation time. It then counts auto-matched receipt flows
 * in bei_intelrec and payment flows in bei_intelpay within that window, and reports their sum as
 * the total count. The data rows join the output of four month handlers in a fixed order: last
 * month pay, last month receipt, this month pay, this month receipt. The fail count is always set
 * to 0.
 */
package kd.fi.cas.mservice.digit.handler.payrecv;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.fi.cas.mservice.digit.ICombineDataProcessHandler;
import kd.fi.cas.mservice.digit.IDigitEmployeeSkillHandler;
import kd.fi.cas.mservice.digit.helper.BankAcctHelper;

/**
 * 智能收付业务，累计消耗收付款（流水数，自动勾兑笔数和比例）
 */
public class AccumulateDealRecPayEntryHandler implements IDigitEmployeeSkillHandler {
    @Override
    public SkillRunResult handler(SkillRunContext skillRunContext) {
        SkillRunResult skillRunResult = new SkillRunResult();
        skillRunResult.setSkillNum(skillRunContext.getSkillNum());
        skillRunResult.setDate(new Date()); //运行结果生成时间
        skillRunResult.setStartTime(skillRunContext.getStartTime());
        skillRunResult.setEndTime(skillRunContext.getEndTime());

        // 排除的虚拟账户
        Set<Object> virtAcctIds = BankAcctHelper.getVirtAcctIds();

        // 收款入账中心
        // 自动入账的流水数
        Set<String> receredWays = new HashSet<>(3);
        // Only these three ways count toward the total; rows matched by claim, hand or handmerge
        // are not included.
        receredWays.add("rule");//规则
        receredWays.add("automatch"); //流水配单
        receredWays.add("beipay"); //自动生成单据
        // The receipt side requires creditamount != 0. The window uses biztime with both ends
        // inclusive, unlike the month handlers, which use bizdate with an exclusive end.
        QFilter recFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("creditamount", "!=", 0))
                .and(new QFilter("biztime", ">=", skillRunContext.getStartTime()))
                .and(new QFilter("biztime", "<=", skillRunContext.getEndTime()))
                .and(new QFilter("receredway", "in", receredWays))
                .and(new QFilter("accountbank", "not in", virtAcctIds));
        ORM orm = ORM.create();
        int interrecsCount = orm.count("digitADRPEHQueryRec","bei_intelrec",new QFilter[]{recFilter});


        // 付款入账中心
        QFilter payFilter = new QFilter("receredtype", "=", "3")
                .and(new QFilter("debitamount", "!=", 0))
                .and(new QFilter("biztime", ">=", skillRunContext.getStartTime()))
                .and(new QFilter("biztime", "<=", skillRunContext.getEndTime()))
                .and(new QFilter("receredway", "in", receredWays))
                .and(new QFilter("accountbank", "not in", virtAcctIds));
        // Applies the receipt conditions to debitamount on bei_intelpay, so both counts share the
        // window, the ways and the excluded accounts.
        int intelpaysCount = orm.count("digitADRPEHQueryPay","bei_intelpay",new QFilter[]{payFilter});

        List<Map<String,String>> data = new ArrayList<>(3);

        // 上月付款入账中心数据，id：sybdfkrzlszs
        ICombineDataProcessHandler lastMonthPayEntryHandler= new LastMonthPayEntryProcessHandler();
        // Each handler takes its own month range and queries on its own, so these rows ignore the
        // skill window; the order of the addAll calls sets the row order of the result.
        data.addAll(lastMonthPayEntryHandler.combineData());

        // 上月收款入账中心数据，id：syskrzzxlszs
        ICombineDataProcessHandler lastMonthReceiptEntryHandler= new LastMonthReceiptEntryProcessHandler();
        data.addAll(lastMonthReceiptEntryHandler.combineData());

        // 当月付款入账中心数据，id：dybdfkrzlszs
        ICombineDataProcessHandler thisMonthPayEntryHandler= new ThisMonthPayEntryProcessHandler();
        data.addAll(thisMonthPayEntryHandler.combineData());

        // 当月收款入账中心数据，id：dyskrzzxlszs
        ICombineDataProcessHandler thisMonthReceiptEntryHandler= new ThisMonthReceiptEntryProcessHandler();
        data.addAll(thisMonthReceiptEntryHandler.combineData());

        skillRunResult.setData(data);
        skillRunResult.setFailCount(0);
        // The total is receipts plus payments; for example, 120 receipts and 30 payments give 150.
        skillRunResult.setTotalCount(interrecsCount + intelpaysCount);
        return skillRunResult;
    }
}
