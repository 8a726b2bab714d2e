/*
 * Checks the digital employee skills and the monthly figure handlers against rows stored for each
 * test. Account 1 is real and accounts 2 and 3 are virtual. A skill takes a window from its run
 * context and returns a total plus figure rows, while a figure handler picks this month or last
 * month by itself. Results are compared as the value texts of the rows, in order.
 */
package kd.fi.cas.mservice.digit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.fi.cas.StoreTest;
import kd.fi.cas.mservice.digit.handler.bankstatement.AccumulateDealBankStatementHandler;
import kd.fi.cas.mservice.digit.handler.bankstatement.LastMonthBankStatementProcessHandler;
import kd.fi.cas.mservice.digit.handler.bankstatement.ThisMonthBankStatementProcessHandler;
import kd.fi.cas.mservice.digit.handler.matchorders.LastMonthMatchOrdersPayEntryProcessHandler;
import kd.fi.cas.mservice.digit.handler.matchorders.LastMonthMatchOrdersReceiptEntryProcessHandler;
import kd.fi.cas.mservice.digit.handler.matchorders.ThisMonthMatchOrdersPayEntryProcessHandler;
import kd.fi.cas.mservice.digit.handler.matchorders.ThisMonthMatchOrdersReceiptEntryProcessHandler;
import kd.fi.cas.mservice.digit.handler.payrecv.AccumulateDealRecPayEntryHandler;
import kd.fi.cas.mservice.digit.handler.suborders.AccumulateDealSubOrdersHandler;
import kd.fi.cas.mservice.digit.helper.BankAcctHelper;

class DigitSkillTest extends StoreTest {

  @BeforeEach
  void accounts() {
    store("INSERT INTO am_accountbank VALUES (1, 'A1', 'real', '0'), (2, 'A2', 'virtual', '1'), (3, 'A3', 'virtual', '1')");
  }

  /** Receipts and payments this and last month: virtual, zero, other type, no way and blank way among them. */
  private static void flows() {
    // Each row holds an id, receredtype, an amount, two dates, receredway and an account. In
    // bei_intelrec, row 3 is on virtual account 2, row 4 has a zero amount, rows 5 and 6 fall in
    // last month, row 7 has no way and row 8 has the manual way.
    store("INSERT INTO bei_intelrec VALUES (1, '3', 10, @m, @m, 'rule', 1), (2, '3', 10, @m, @m, 'claim', 1),"
            + " (3, '3', 10, @m, @m, 'rule', 2), (4, '3', 0, @m, @m, 'rule', 1), (5, '3', 10, @lm, @lm, 'automatch', 1),"
            + " (6, '3', 10, @lm, @lm, 'hand', 1), (7, '3', 10, @m, @m, NULL, 1), (8, '3', 10, @m, @m, 'manual', 1)",
        "INSERT INTO bei_intelpay VALUES (1, '3', 10, @m, @m, 'beipay', 1), (2, '3', 10, @lm, @lm, 'rule', 1),"
            + " (3, '2', 10, @m, @m, 'rule', 1), (4, '3', 10, @lm, @lm, ' ', 1), (5, '3', 10, @lm, @lm, 'manual', 1)");
  }

  /**
   * Besides running the skill, this checks that the result echoes the skill number and the window
   * and reports no failures.
   */
  private static SkillRunResult run(IDigitEmployeeSkillHandler handler, Date start, Date end) {
    SkillRunContext context = new SkillRunContext();
    context.setSkillNum("skill01");
    context.setStartTime(start);
    context.setEndTime(end);
    SkillRunResult result = handler.handler(context);
    assertEquals("skill01", result.getSkillNum());
    assertEquals(start, result.getStartTime());
    assertEquals(end, result.getEndTime());
    assertEquals(0, result.getFailCount());
    return result;
  }

  private static List<String> values(List<Map<String, String>> rows) {
    return rows.stream().map(row -> row.get("value")).collect(Collectors.toList());
  }

  @Test
  void virtualAccountsAreTheStoredOnesFlaggedVirtual() {
    assertEquals(new HashSet<>(Arrays.asList(2L, 3L)), BankAcctHelper.getVirtAcctIds());
  }

  @Test
  void bankStatementSkillCountsAutoResultsInItsWindowAndReportsBothMonths() {
    store("INSERT INTO cas_checkedresult VALUES (1, @m, 'byauto'), (2, @m, 'byhand'), (3, @lm, 'byauto'),"
        + " (4, DATEADD('MONTH', -3, @m), 'byauto')");
    // The window is last month, so the total counts only row 3. The data lists this month's
    // figures (2, 1, 50) before last month's (1, 1, 100), and row 4, three months back, appears in
    // neither.
    SkillRunResult result = run(new AccumulateDealBankStatementHandler(), month(-1), month(0));
    assertEquals(1, result.getTotalCount());
    assertEquals(Arrays.asList("2", "1", "50", "1", "1", "100"), values(result.getData()));
  }

  @Test
  void recPaySkillCountsAutoEnteredFlowsInItsWindowAndReportsFourMonthFigures() {
    flows();
    SkillRunResult result = run(new AccumulateDealRecPayEntryHandler(), month(-1), new Date());
    assertEquals(4, result.getTotalCount());
    // The twelve values are four figures of three values each; 1 of 3 reports 34 because 33.33 is
    // rounded up.
    assertEquals(Arrays.asList("3", "1", "34", "2", "1", "50", "1", "1", "100", "4", "1", "25"), values(result.getData()));
  }

  @Test
  void subOrdersSkillCountsRuleAndClaimFlowsInItsWindowAndReportsBothMonths() {
    flows();
    SkillRunResult result = run(new AccumulateDealSubOrdersHandler(), month(-1), new Date());
    // Last month counts only row 6, because row 5's automatch way is not admitted, and none of it
    // is by rule or claim, which gives 0. This month counts rows 1, 2 and 7 and leaves out row 3
    // on a virtual account, row 4 with a zero amount and row 8 with the manual way, so 2 of 3
    // gives 67.
    assertEquals(3, result.getTotalCount());
    assertEquals(Arrays.asList("1", "0", "0", "3", "2", "67"), values(result.getData()));
    assertEquals("上月收款入账中心流水总数", result.getData().get(0).get("name"));
    assertEquals("true", result.getData().get(0).get("flag"));
    assertEquals("false", result.getData().get(2).get("flag"));
  }

  @Test
  void matchOrdersFiguresCountListedAndEmptyWays() {
    flows();
    // 2 of 3 reports 67 and 3 of 4 reports 75.
    assertEquals(Arrays.asList("3", "2", "67"), values(new LastMonthMatchOrdersPayEntryProcessHandler().combineData()));
    assertEquals(Arrays.asList("2", "2", "100"), values(new LastMonthMatchOrdersReceiptEntryProcessHandler().combineData()));
    assertEquals(Arrays.asList("1", "1", "100"), values(new ThisMonthMatchOrdersPayEntryProcessHandler().combineData()));
    assertEquals(Arrays.asList("4", "3", "75"), values(new ThisMonthMatchOrdersReceiptEntryProcessHandler().combineData()));
  }

  @Test
  void exactRatiosAreReportedWithoutAnExtraPercent() {
    // Five rows a month, of which ids 1, 2, 5 (this month) and 6, 7, 10 (last month) are automatic.
    String date = "CASE WHEN x > 5 THEN @lm ELSE @m END";
    String rows = " SELECT x, '3', 10, " + date + ", " + date
        + ", CASE WHEN MOD(x, 5) < 3 THEN 'rule' ELSE 'manual' END, 1 FROM SYSTEM_RANGE(1, 10) r(x)";
    // The rows for x from 1 to 10 go into both flow tables and into cas_checkedresult, so every
    // handler sees the same 3 of 5 split in each month.
    store("INSERT INTO bei_intelrec" + rows, "INSERT INTO bei_intelpay" + rows, "INSERT INTO cas_checkedresult SELECT x, "
        + date + ", CASE WHEN MOD(x, 5) < 3 THEN 'byauto' ELSE 'byhand' END FROM SYSTEM_RANGE(1, 10) r(x)");
    // An exact ratio of 60 stays 60, because Math.ceil leaves a whole number unchanged.
    List<String> threeOfFive = Arrays.asList("5", "3", "60");
    assertEquals(threeOfFive, values(new LastMonthMatchOrdersPayEntryProcessHandler().combineData()));
    assertEquals(threeOfFive, values(new LastMonthMatchOrdersReceiptEntryProcessHandler().combineData()));
    assertEquals(threeOfFive, values(new ThisMonthMatchOrdersPayEntryProcessHandler().combineData()));
    assertEquals(threeOfFive, values(new ThisMonthMatchOrdersReceiptEntryProcessHandler().combineData()));
    assertEquals(Collections.nCopies(4, threeOfFive).stream().flatMap(List::stream).collect(Collectors.toList()),
        values(run(new AccumulateDealRecPayEntryHandler(), month(-1), new Date()).getData()));
    assertEquals(Arrays.asList("5", "3", "60", "5", "3", "60"),
        values(run(new AccumulateDealBankStatementHandler(), month(-1), new Date()).getData()));
    // The sub-order total admits hand but not manual, so the manual rows are renamed to hand to
    // let all five count. The three rule rows remain the rule-or-claim share.
    store("UPDATE bei_intelrec SET receredway = 'hand' WHERE receredway = 'manual'");
    assertEquals(Arrays.asList("5", "3", "60", "5", "3", "60"),
        values(run(new AccumulateDealSubOrdersHandler(), month(-1), new Date()).getData()));
  }

  @Test
  void monthsRunFromTheirFirstInstantToBeforeTheNextAndAnEmptyMonthGivesZero() {
    // Rows 1 and 2 sit at last month's first instant and last second, and row 3 at this month's
    // first instant. Row 4 sits at next month's first instant and row 5 one second before last
    // month, so both fall outside the windows.
    store("INSERT INTO cas_checkedresult VALUES (1, @lm, 'byauto'), (2, DATEADD('SECOND', -1, @m), 'byhand'),"
        + " (3, @m, 'byauto'), (4, DATEADD('MONTH', 1, @m), 'byauto'), (5, DATEADD('SECOND', -1, @lm), 'byauto')");
    assertEquals(Arrays.asList("1", "1", "100"), values(new ThisMonthBankStatementProcessHandler().combineData()));
    assertEquals(Arrays.asList("2", "1", "50"), values(new LastMonthBankStatementProcessHandler().combineData()));
    // No receipt flows are stored, so 0/0 gives NaN, and the int cast reports it as 0.
    assertEquals(Arrays.asList("0", "0", "0"), values(new ThisMonthMatchOrdersReceiptEntryProcessHandler().combineData()));
  }
}
