/*
 * Tests CasOpenApiOpService against rows put in the store by StoreTest. It covers running an
 * operation on one bill or on a list of bills, creating and downloading a bank statement request,
 * and generating a balance adjustment for a bank deposit check. Each call's effect is read back
 * from t_operation_log, and the operations it needs are registered in t_operation by bills(). Once
 * the balanceadjust row is removed from t_operation, that call fails. invokeOpById and
 * invokeOpByIds report bad input by throwing KDBizException, while generateBalanceAdjust reports
 * it through the success, errorMsg and data entries of its result map.
 */
package kd.fi.cas.mservice.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.fi.cas.StoreTest;

class CasOpenApiOpServiceTest extends StoreTest {

  private final CasOpenApiOpService service = new CasOpenApiOpService();

  @BeforeEach
  void bills() {
    store("INSERT INTO bos_org VALUES (1, 'O1', 'org 1'), (2, 'O2', 'org 2'), (3, 'O3', 'org 3')",
        "INSERT INTO bd_accountbanks VALUES (1, 'B1', 'bank 1', '6201'), (2, 'B2', 'bank 2', '6202')",
        "INSERT INTO cas_paybill VALUES (501, 'P501', 1), (502, 'P502', 1)",
        "INSERT INTO t_operation VALUES ('cas_paybill', 'audit', 'audit'), ('cas_downbankstate', 'download', 'download'),"
            + " ('cas_bankvccheck', 'balanceadjust', 'balanceadjust')");
  }

  /**
   * Entity, bill id, operation key and variables of each operation run so far, which the tests
   * compare as one string.
   */
  private static List<Map<String, Object>> log() {
    return DB.query("SELECT entity, billid, opkey, variables FROM t_operation_log");
  }

  /**
   * Every path asks for the audit operation; a null id leaves the id key out, so a test can check
   * the missing-id case.
   */
  private static Map<String, Object> path(String entity, String id) {
    Map<String, Object> path = new HashMap<>();
    path.put("entityname", entity);
    path.put("opkey", "audit");
    if (id != null) {
      path.put("id", id);
    }
    return path;
  }

  @Test
  void invokeOpByIdRunsTheOperationWithTheBodyAsVariables() {
    Map<String, Object> result = (Map<String, Object>) service.invokeOpById(path("cas_paybill", "501"),
        Collections.singletonMap("reason", "month end"));
    assertEquals(Collections.singletonList(501L), result.get("id"));
    // modifytime is returned as text in yyyy-MM-dd HH:mm:ss form, so only its shape is checked,
    // not its value.
    assertTrue(result.get("modifytime").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    assertEquals("[{entity=cas_paybill, billid=501, opkey=audit, variables={reason=month end}}]", log().toString());
    // A missing id, a missing entity name and an id with no cas_paybill row (599) are each
    // refused.
    assertThrows(KDBizException.class, () -> service.invokeOpById(path("cas_paybill", null), null));
    assertThrows(KDBizException.class, () -> service.invokeOpById(path(null, "501"), null));
    assertThrows(KDBizException.class, () -> service.invokeOpById(path("cas_paybill", "599"), null));
  }

  @Test
  void invokeOpByIdsRunsTheOperationOnEveryId() {
    Map<String, Object> body = new HashMap<>();
    body.put("ids", Arrays.asList(501L, 502L));
    body.put("reason", "batch");
    Map<String, Object> result = (Map<String, Object>) service.invokeOpByIds(path("cas_paybill", null), body);
    assertEquals(Arrays.asList(501L, 502L), result.get("id"));
    assertEquals("[{entity=cas_paybill, billid=501, opkey=audit, variables={reason=batch}},"
        + " {entity=cas_paybill, billid=502, opkey=audit, variables={reason=batch}}]", log().toString());
    // A body without ids is refused.
    assertThrows(KDBizException.class, () -> service.invokeOpByIds(path("cas_paybill", null), new HashMap<>()));
  }

  @Test
  void downloadBankStatementHandsTheDatesOrgsAndAccountsToTheOperation() {
    Map<String, Object> body = new HashMap<>();
    // O9 has no bos_org row, so only orgs 1 and 3 are expected on the request; account 6202
    // resolves to bank id 2.
    body.put("orgnums", Arrays.asList("O1", "O3", "O9"));
    body.put("accountbanks", Collections.singletonList("6202"));
    body.put("begindate", month(-1));
    body.put("enddate", month(0));
    Map<String, Object> result = (Map<String, Object>) service.downloadBankStatement(body);
    // Against an empty cas_downbankstate, the new request gets id 1, which the child-table queries
    // below use as pid.
    assertEquals(Collections.singletonList(1L), result.get("id"));
    Map<String, Object> request = DB.query("SELECT * FROM cas_downbankstate").get(0);
    // The stored value is wrapped in a plain Date before comparing, because a java.sql.Timestamp
    // never equals a java.util.Date.
    assertEquals(month(-1), new Date(((Date) request.get("begindate")).getTime()));
    assertEquals(month(0), new Date(((Date) request.get("enddate")).getTime()));
    assertEquals("[{fbasedataid=1}, {fbasedataid=3}]",
        DB.query("SELECT fbasedataid FROM cas_downbankstate_org WHERE pid = 1 ORDER BY fbasedataid").toString());
    assertEquals("[{fbasedataid=2}]", DB.query("SELECT fbasedataid FROM cas_downbankstate_accountbank WHERE pid = 1").toString());
    assertEquals("[{entity=cas_downbankstate, billid=1, opkey=download, variables={}}]", log().toString());
  }

  private void storeCheckAndAdjusts() {
    store("INSERT INTO bd_currency VALUES (1, 'CNY', 'yuan')", "INSERT INTO bd_period VALUES (1, 'P1', @m)",
        "INSERT INTO cas_bankcgsetting VALUES (1, 'S1', 'setting')",
        "INSERT INTO cas_bankvccheck VALUES (1, 'V1', 1, 1, 1)", "INSERT INTO cas_cashmgtinit VALUES (1, 1, 1, '1')",
        "INSERT INTO cas_balanceadjust VALUES (1, 'A1', 'C', @lm, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1),"
            + " (2, 'A2', 'C', DATEADD('DAY', 3, @lm), 1, 1, 1, 1, 10, 2, 3, 9, 8, 1, 1, 8, 1),"
            + " (3, 'A3', 'C', @m, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1),"
            + " (4, 'A4', 'C', DATEADD('DAY', 5, @lm), 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1)");
  }

  /**
   * Id and end date are taken as Object so the tests can pass null, a Long, a String or a Date.
   */
  private Map<String, Object> adjust(Object id, Object endDate) {
    Map<String, Object> param = new HashMap<>();
    param.put("bankVcCheckId", id);
    param.put("endDate", endDate);
    return service.generateBalanceAdjust(param);
  }

  @Test
  void generateBalanceAdjustReturnsTheLatestAdjustmentUpToTheEndDate() {
    storeCheckAndAdjusts();
    // With the end date one second before month(0), A2, dated three days after @lm, is the latest
    // adjustment expected; A3 at @m is left out.
    Map<String, Object> result = adjust("1", new Date(month(0).getTime() - 1000));
    assertEquals(true, result.get("success"));
    Map<String, Object> data = (Map<String, Object>) result.get("data");
    assertEquals(2L, data.get("id"));
    assertEquals("A2", data.get("billno"));
    // Copying into a TreeMap sorts the keys, so the string does not depend on the order the
    // service filled the map in.
    assertEquals("{id=1, name=org 1, number=O1}", new TreeMap<>((Map<String, Object>) data.get("org")).toString());
    assertEquals("{bankaccountnumber=6201, id=1, name=bank 1}", new TreeMap<>((Map<String, Object>) data.get("bankaccount")).toString());
    assertEquals("{id=1, name=setting, number=S1}", new TreeMap<>((Map<String, Object>) data.get("bankcgsetting")).toString());
    assertEquals("{id=1, name=yuan, number=CNY}", new TreeMap<>((Map<String, Object>) data.get("currency")).toString());
    // compareTo ignores scale, so 10 and 10.00 both pass.
    assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) data.get("journalbalamt")));
    assertEquals(0, new BigDecimal("8").compareTo((BigDecimal) data.get("adjuststatementamt")));
    String variables = log().get(0).get("variables").toString();
    // The org's begin date goes to the operation as JSON, keyed by org id as a string, with the
    // date in epoch milliseconds.
    assertTrue(variables.contains("orgBeginDate={\"1\":" + month(0).getTime() + "}"), variables);
  }

  @Test
  void generateBalanceAdjustReportsEachFailure() {
    storeCheckAndAdjusts();
    assertEquals("银行存款对账单ID不可为空。", adjust(null, new Date()).get("errorMsg"));
    // An empty string counts as no end date.
    assertEquals("截止日期不可为空。", adjust(1L, "").get("errorMsg"));
    assertEquals("截止日期格式不正确。", adjust(1L, "2026/12/01").get("errorMsg"));
    // This date string passes the format check and reaches the existence check, which fails
    // because check 2 has no cas_bankvccheck row.
    assertEquals("银行存款对账单不存在。", adjust(2L, "2026-12-01 00:00:00").get("errorMsg"));
    // Without the balanceadjust operation the run fails, and the error comes back in the map with
    // success false and no data.
    store("DELETE FROM t_operation WHERE opkey = 'balanceadjust'");
    Map<String, Object> failed = adjust(1L, new Date());
    assertEquals(false, failed.get("success"));
    assertEquals("cas_bankvccheck has no operation balanceadjust", failed.get("errorMsg"));
    assertNull(failed.get("data"));
  }
}
