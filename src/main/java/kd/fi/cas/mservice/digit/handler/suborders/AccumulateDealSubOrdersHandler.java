/*
 * Builds the skill run result for the accumulated handled-count skill. It counts receipt
 * statements (nonzero credit) and payment statements (nonzero debit) with receredtype 3,
 * receredway rule or claim, business time inside the run context's window and a bank account that
 * is not virtual, and uses the sum of the two counts as the total. The data rows are the
 * last-month figures followed by the this-month figures, and the fail count is always 0.
 */
package kd.fi.cas.mservice.digit.handler.suborders;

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
 * 处理交易总数-累计经办笔数
 */
public class AccumulateDealSubOrdersHandler implements IDigitEmployeeSkillHandler {

	@Override
	public SkillRunResult handler(SkillRunContext skillRunContext) {
		SkillRunResult skillRunResult = new SkillRunResult();
		skillRunResult.setSkillNum(skillRunContext.getSkillNum());
		skillRunResult.setDate(new Date());
		skillRunResult.setStartTime(skillRunContext.getStartTime());
		skillRunResult.setEndTime(skillRunContext.getEndTime());
		// Loaded once here and shared by the receipt and payment filters, so both exclude the same
		// virtual accounts.
		Set<Object> virtAcctIds = BankAcctHelper.getVirtAcctIds();
		Set<String> receredWays = new HashSet<>(2);
		receredWays.add("rule");
		receredWays.add("claim");

		// Both time bounds are inclusive, so a statement stamped exactly at the end time is
		// counted; the payment filter below differs only in testing debitamount instead of
		// creditamount.
		QFilter recFilter = new QFilter("receredtype", "=", "3")
				.and(new QFilter("creditamount", "!=", 0))
				.and(new QFilter("biztime", ">=", skillRunContext.getStartTime()))
				.and(new QFilter("biztime", "<=", skillRunContext.getEndTime()))
				.and(new QFilter("receredway", "in", receredWays))
				.and(new QFilter("accountbank", "not in", virtAcctIds));

		// 收款，自由查询（客户）
		ORM orm = ORM.create();
		int interrecsCount = orm.count("digitADSOHQueryRec", "bei_intelrec", new QFilter[] { recFilter });
		QFilter payFilter = new QFilter("receredtype", "=", "3")
				.and(new QFilter("debitamount", "!=", 0))
				.and(new QFilter("biztime", ">=", skillRunContext.getStartTime()))
				.and(new QFilter("biztime", "<=", skillRunContext.getEndTime()))
				.and(new QFilter("receredway", "in", receredWays))
				.and(new QFilter("accountbank", "not in", virtAcctIds));
		// 付款，自由查询（供应商）
		int intelpaysCount = orm.count("digitADSOHQueryPay", "bei_intelpay", new QFilter[] { payFilter });
		// 结果
		List<Map<String, String>> data = new ArrayList<>(3);
		// 上月收款入账中心流水总数，上月智能分单入账总数，占比
		ICombineDataProcessHandler lastMonthReceiptEntryHandler = new LastMonthSubOrdersProcessHandler();
		// Last-month rows are appended before this-month rows, so anyone reading data by position
		// sees that order.
		data.addAll(lastMonthReceiptEntryHandler.combineData());
		// 当月收款入账中心流水总数，当月智能分单入账总数，占比
		ICombineDataProcessHandler thisMonthReceiptEntryHandler = new ThisMonthSubOrdersProcessHandler();
		data.addAll(thisMonthReceiptEntryHandler.combineData());
		skillRunResult.setData(data);
		skillRunResult.setFailCount(0);
		// The total comes only from the two counts above; the monthly rows placed in data are
		// computed separately and do not feed into it.
		skillRunResult.setTotalCount(interrecsCount + intelpaysCount);
		return skillRunResult;
	}

}
