/*
 * Checks the two transaction step services against rows in the store. PayCancelDelCdmBillTxService
 * deletes the stored payable bills and draft trade bills named by id sets and logs each deletion
 * under casdel. ErUpdateRecCollBillTxService rewrites the source link fields of the named receipt
 * bill entries. JUnit runs the parent's reset before bills(), so every test starts from the same
 * rows.
 */
package kd.fi.cas.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.fi.cas.StoreTest;
import kd.fi.cas.mservice.paybill.PayCancelDelCdmBillTxService;
import kd.fi.cas.mservice.recbill.ErUpdateRecCollBillTxService;

class TransactionStepTest extends StoreTest {

  @BeforeEach
  void bills() {
    // Payable bills 1, 2 and 4 and trade bills 11 and 13 are stored, while ids 3 and 12 are not.
    // casdel is declared as a delete operation on both entities. Receipt bill 601 has entries 1
    // and 2, bill 602 has entry 3, and all entries hold old link values.
    store("INSERT INTO cdm_payablebill VALUES (1, 'P1'), (2, 'P2'), (4, 'P4')",
        "INSERT INTO cdm_drafttradebill VALUES (11, 'T11'), (13, 'T13')",
        "INSERT INTO t_operation VALUES ('cdm_payablebill', 'casdel', 'delete'), ('cdm_drafttradebill', 'casdel', 'delete')",
        "INSERT INTO cas_recbill VALUES (601, 'R601', NULL), (602, 'R602', NULL)",
        "INSERT INTO cas_recbill_entry VALUES (1, 601, 0, 0, 'OLD', 'OLD'), (2, 601, 0, 0, 'OLD', 'OLD'),"
            + " (3, 602, 0, 0, 'OLD', 'OLD')");
  }

  private static String rows(String sql) {
    return DB.query(sql).toString();
  }

  /**
   * Payable ids come as an array and trade ids as varargs, so a call can leave the trade set
   * empty.
   */
  private static Object deleteCdmBills(String invalidcdm, Long[] payIds, Long... transIds) throws Exception {
    CommonParam param = new CommonParam();
    param.put("delCdmPayIds", new HashSet<>(Arrays.asList(payIds)));
    param.put("delCdmTransIds", new HashSet<>(Arrays.asList(transIds)));
    param.put("invalidcdm", invalidcdm);
    return new PayCancelDelCdmBillTxService().execute(param, null);
  }

  @Test
  void cancelledPaymentDeletesItsStoredPayableAndTradeBills() throws Exception {
    // Only stored ids are deleted: 3 and 12 are skipped, which leaves payable bill 4 and trade
    // bill 13. The step returns a CommonDtxResponse.
    assertTrue(deleteCdmBills("1", new Long[]{1L, 2L, 3L}, 11L, 12L) instanceof CommonDtxResponse);
    assertEquals("[{id=4}]", rows("SELECT id FROM cdm_payablebill"));
    assertEquals("[{id=13}]", rows("SELECT id FROM cdm_drafttradebill"));
    // When invalidcdm is set, the payable deletions carry an invalidcdm variable and the trade
    // deletion carries none. ORDER BY entity DESC lists the cdm_payablebill rows first.
    assertEquals("[{entity=cdm_payablebill, billid=1, variables={invalidcdm=invalidcdm}},"
            + " {entity=cdm_payablebill, billid=2, variables={invalidcdm=invalidcdm}},"
            + " {entity=cdm_drafttradebill, billid=11, variables={}}]",
        rows("SELECT entity, billid, variables FROM t_operation_log ORDER BY entity DESC, billid"));
  }

  @Test
  void deletionSkipsEmptyAndUnstoredIdsAndPassesNoFlagWithoutInvalidcdm() throws Exception {
    // A null or empty flag with empty or unstored ids logs nothing. A blank flag with the stored
    // id 4 deletes bill 4 without adding the variable.
    deleteCdmBills(null, new Long[0]);
    deleteCdmBills("", new Long[]{3L}, 12L);
    assertEquals("[]", rows("SELECT * FROM t_operation_log"));
    deleteCdmBills(" ", new Long[]{4L});
    assertEquals("[{billid=4, variables={}}]", rows("SELECT billid, variables FROM t_operation_log"));
    assertEquals("[{id=1}, {id=2}]", rows("SELECT id FROM cdm_payablebill"));
    assertEquals("[{id=11}, {id=13}]", rows("SELECT id FROM cdm_drafttradebill"));
  }

  private static Object updateRecBills(List<Map<String, Object>> recInfoList) throws Exception {
    CommonParam param = new CommonParam();
    param.put("recInfoList", recInfoList);
    return new ErUpdateRecCollBillTxService().execute(param, null);
  }

  @Test
  void receiptEntriesGetTheirNewSourceLinks() throws Exception {
    Map<String, Object> entry = new HashMap<>();
    entry.put("entryId", 2L);
    entry.put("e_sourcebillid", 91L);
    entry.put("e_sourcebillentryid", 92L);
    entry.put("e_corebillno", "");
    entry.put("e_corebilltype", "sm_salorder");
    Map<String, Object> recInfo = new HashMap<>();
    recInfo.put("id", 601L);
    recInfo.put("entry", Collections.singletonList(entry));
    // The step returns null and only entry 2 of bill 601 changes. The empty core bill number is
    // expected back as a single space, and entries 1 and 3 and the bill headers stay as they were.
    assertNull(updateRecBills(Collections.singletonList(recInfo)));
    assertEquals("[{id=1, pid=601, e_sourcebillid=0, e_sourcebillentryid=0, e_corebillno=OLD, e_corebilltype=OLD},"
        + " {id=2, pid=601, e_sourcebillid=91, e_sourcebillentryid=92, e_corebillno= , e_corebilltype=sm_salorder},"
        + " {id=3, pid=602, e_sourcebillid=0, e_sourcebillentryid=0, e_corebillno=OLD, e_corebilltype=OLD}]",
        rows("SELECT * FROM cas_recbill_entry ORDER BY id"));
    assertEquals("[{id=601, billno=R601, org=null}, {id=602, billno=R602, org=null}]", rows("SELECT * FROM cas_recbill"));
  }

  @Test
  void anEmptyReceiptListWritesNothing() throws Exception {
    // A null list and an empty list both leave every entry unchanged.
    String before = rows("SELECT * FROM cas_recbill_entry ORDER BY id");
    updateRecBills(null);
    updateRecBills(Collections.emptyList());
    assertEquals(before, rows("SELECT * FROM cas_recbill_entry ORDER BY id"));
  }
}
