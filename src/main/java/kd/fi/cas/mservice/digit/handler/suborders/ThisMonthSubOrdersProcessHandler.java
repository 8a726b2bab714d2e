/*
 * Builds three result rows for the current month from receipt statements in bei_intelrec: the
 * number of receipts entered through the receipt centre, the number entered by rule or claim, and
 * the second as a rounded-up percentage of the first. Both counts share the same base conditions
 * (receredtype 3, nonzero credit, business date in the month's range, account not virtual) and
 * differ only in the receredway condition.
 */
package kd.fi.cas.mservice.digit.handler.suborders;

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
 * 当月流水处理类
 */
public class ThisMonthSubOrdersProcessHandler implements ICombineDataProcessHandler {
	/**
	 * Each call reruns the virtual-account query and both counts; nothing is cached between calls.
	 */
	@Override
	public List<Map<String, String>> combineData() {
		// 获取当月日期范围
		Tuple<Date, Date> dateRange = this.getThisMonthDateRange();
		// The range is half-open: the filters below include the start date and exclude the end
		// date.
		Date startDate = dateRange.item1;
		Date endDate = dateRange.item2;
		List<Map<String, String>> data = new ArrayList<>(3);
		// 查询虚拟账户
		Set<Object> virtAcctIds = BankAcctHelper.getVirtAcctIds();
		// 收款入账中心流水(当月), 收款基础条件
		QFilter baseFilter = new QFilter("receredtype", "=", "3")
				.and(new QFilter("creditamount", "!=", 0))
				.and(new QFilter("bizdate", ">=", startDate))
				.and(new QFilter("bizdate", "<", endDate))
				.and(new QFilter("accountbank", "not in", virtAcctIds));
		Set<String> receredWays = new HashSet<>(4);
		// 收款入账中心流水(当月), 规则分单，认领，手工分单(合并)
		receredWays.add("rule");
		receredWays.add("hand");
		receredWays.add("handmerge");
		receredWays.add("claim");
		// Matches statements whose receredway is any of the four ways or has no value at all, so
		// statements without a way are counted as centre entries.
		QFilter qFilter1 = baseFilter.and(new QFilter("receredway", "in", receredWays)
				.or(new QFilter("receredway", "is null", null)));
		// 收款自由查询（智能收款流水）（客户）
		ORM orm = ORM.create();
		// Used both as the first row's value and as the divisor of the percentage.
		int interrecsCount = orm.count("digitTMSOPHQueryRec1", "bei_intelrec", new QFilter[] { qFilter1 });
		// 生成数据结果
		data.add(this.buildData(
				ResManager.loadKDString("当月收款入账中心流水总数",
						"LastMonthReceiptEntryHandler_04",
						"fi-cas-mservice",
						new Object[0]
				),
				String.valueOf(interrecsCount),
				"dyskrzzxlszs",
				true
		));

		// 收款入账中心流水（当月）, 条件，规则，认领
		QFilter baseFilter2 = new QFilter("receredtype", "=", "3")
				.and(new QFilter("creditamount", "!=", 0))
				.and(new QFilter("bizdate", ">=", startDate))
				.and(new QFilter("bizdate", "<", endDate))
				.and(new QFilter("accountbank", "not in", virtAcctIds));
		// The same set is cleared and refilled with only rule and claim, which makes this second
		// count a subset of the first one.
		receredWays.clear();
		receredWays.add("rule");
		receredWays.add("claim");
		QFilter qFilter2 = baseFilter2.and(new QFilter("receredway", "in", receredWays));

		// 收款自由查询（智能收款流水）（客户）
		int zninterrecsCount = orm.count("digitTMSOPHQueryRec2", "bei_intelrec", new QFilter[] { qFilter2 });
		// 生成数据结果
		data.add(this.buildData(
				ResManager.loadKDString("当月智能分单入账总数",
						"LastMonthReceiptEntryHandler_05",
						"fi-cas-mservice",
						new Object[0]
				),
				String.valueOf(zninterrecsCount),
				"dyznfdrzzs",
				true
		));

		// 占比
		int percent = (int) Math.ceil(zninterrecsCount * 100.0 / interrecsCount);
		// 生成数据结果
		data.add(this.buildData(
				ResManager.loadKDString("当月智能分单入账占比",
						"LastMonthReceiptEntryHandler_06",
						"fi-cas-mservice",
						new Object[0]
				),
				String.valueOf(percent),
				"dyznfdrzzb",false));

		// The list holds the three rows in order: total, rule-or-claim count, then the percentage,
		// computed as the second count times 100 divided by the first and rounded up. For example,
		// 37 of 50 gives 74, and 1 of 3 gives 33.33, which becomes 34. With no statements, 0/0 is
		// NaN and the int cast turns it into 0.
		return data;
	}
}
