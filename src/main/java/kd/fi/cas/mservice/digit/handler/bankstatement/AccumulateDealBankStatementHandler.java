/*
 * Fills a skill run result for the run window. It counts the automatic reconciliation results
 * dated inside the window and attaches the bank statement rows built by the this-month and
 * last-month handlers.
 */
package kd.fi.cas.mservice.digit.handler.bankstatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.fi.cas.mservice.digit.IDigitEmployeeSkillHandler;

/**
 * 累计自动对账处理银行对账单
 */
public class AccumulateDealBankStatementHandler implements IDigitEmployeeSkillHandler {
    @Override
    public SkillRunResult handler(SkillRunContext skillRunContext) {
        SkillRunResult skillRunResult = new SkillRunResult();
        skillRunResult.setSkillNum(skillRunContext.getSkillNum());
        skillRunResult.setDate(new Date());
        skillRunResult.setStartTime(skillRunContext.getStartTime());
        skillRunResult.setEndTime(skillRunContext.getEndTime());

        // The window is half-open, start inclusive and end exclusive, and only rows with checktype
        // "byauto" are counted.
        QFilter qFilter = new QFilter("checkdate", ">=", skillRunContext.getStartTime()).and(new QFilter("checktype", "=", "byauto"))
                .and(new QFilter("checkdate", "<", skillRunContext.getEndTime()));
        ORM orm = ORM.create();
        // This count feeds only the total count; it is not added to the data rows.
        int count = orm.count("digitQueryCasCheckedResult", "cas_checkedresult", new QFilter[]{qFilter});

        List<Map<String, String>> data = new ArrayList<>(3);

        ThisMonthBankStatementProcessHandler thisMonth = new ThisMonthBankStatementProcessHandler();
        LastMonthBankStatementProcessHandler lastMonth = new LastMonthBankStatementProcessHandler();

        // This-month rows come first, followed by last-month rows.
        data.addAll(thisMonth.combineData());
        data.addAll(lastMonth.combineData());

        skillRunResult.setData(data);
        // The fail count is always reported as zero.
        skillRunResult.setFailCount(0);
        skillRunResult.setTotalCount(count);
        return skillRunResult;
    }
}
