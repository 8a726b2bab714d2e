/*
 * Tests getCasDapRelation, which links the bank journals of the requested orgs and period to
 * vouchers and caches the linked rows. The link rule is picked by the cs105 system parameter. With
 * 0 it goes through the ai_daptracker rows of each journal's source bill. With 1, 2, 7 or no
 * parameter it uses the voucher a gl_voucher journal names. With 3 it gives both sets of rows, and
 * with 4 it matches bei_transdetail journals to bills by bank check flag. The service returns the
 * id of one DataSetCache entry, which relation() reads back as sorted row strings.
 */
package kd.fi.cas.mservice.relation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSetCache;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.fi.cas.StoreTest;

class CasReconciliationServiceTest extends StoreTest {

  @BeforeEach
  void journals() {
    store("INSERT INTO bos_org VALUES (1, 'O1', 'org 1'), (2, 'O2', 'org 2')",
        "INSERT INTO bd_period VALUES (1, 'P1', @m), (2, 'P2', @lm)",
        "INSERT INTO cas_bankjournal VALUES (11, 'J11', 1, 1, 'cas_paybill_cash', 501), (12, 'J12', 1, 1, 'gl_voucher', 9002),"
            + " (13, 'J13', 1, 1, 'cas_recbill', 601), (14, 'J14', 1, 2, 'gl_voucher', 9004), (15, 'J15', 2, 1, 'gl_voucher', 9005),"
            + " (16, 'J16', 1, 1, 'cas_recbill', 602)",
        "INSERT INTO ai_daptracker VALUES (1, 1, 1, 'cas_paybill', 501, 9001), (2, 1, 1, 'cas_recbill', 602, 9006),"
            + " (3, 1, 1, 'cas_recbill', 602, 9007), (4, 1, 2, 'cas_recbill', 601, 9008), (5, 1, 1, 'cas_paybill', 601, 9009)");
  }

  private static Map<String, Object> request(Set<Long> orgIds) {
    Map<String, Object> request = new HashMap<>();
    request.put("billType", "cas_bankjournal");
    request.put("bizOrgIds", orgIds);
    request.put("period", 1L);
    return request;
  }

  /** The rows cached under the returned id, as "id entity sourcebillid voucherid", in order. */
  private static List<String> relation(String cs105, Map<String, Object> request) {
    if (cs105 != null) {
      store("INSERT INTO t_sys_param VALUES (1, 'cs105', '" + cs105 + "')");
    }
    Set<String> cacheIds = new CasReconciliationService().getCasDapRelation(request);
    // Every request in these tests caches its rows under exactly one id.
    assertEquals(1, cacheIds.size());
    List<String> rows = new ArrayList<>();
    for (Row row : DataSetCache.get(cacheIds.iterator().next())) {
      rows.add(row.get("id") + " " + row.get("entity") + " " + row.get("sourcebillid") + " " + row.get("voucherid"));
    }
    // The rows are sorted so the expected lists do not depend on query order.
    Collections.sort(rows);
    return rows;
  }

  @Test
  void dapRelationLinksJournalsToVouchersThroughTheTrackerAndCachesTheRows() {
    // J11 (cas_paybill_cash 501) meets tracker row 1 (cas_paybill 501), and J16 (recbill 602)
    // meets tracker rows 2 and 3, giving two rows. J13 finds no voucher: tracker row 4 has a 2 in
    // its third value, and row 5 is a paybill. J14 and J15 differ from the kept journals in their
    // third or fourth value and drop out.
    assertEquals(Arrays.asList("11 cas_bankjournal 11 9001", "16 cas_bankjournal 16 9006", "16 cas_bankjournal 16 9007"),
        relation("0", request(Collections.singleton(1L))));
  }

  @Test
  void dapRelationKeepsOnlyTheRequestedVouchers() {
    Map<String, Object> request = request(Collections.singleton(1L));
    request.put("vchIds", new HashSet<>(Arrays.asList(9001L, 9007L)));
    assertEquals(Arrays.asList("11 cas_bankjournal 11 9001", "16 cas_bankjournal 16 9007"), relation("0", request));
    request.put("vchIds", Collections.emptySet());
    // An empty vchIds set filters nothing, so all three rows return; the cs105 row from the first
    // call is still in the store.
    assertEquals(3, relation(null, request).size());
  }

  @Test
  void voucherTypesLinkVoucherJournalsToTheirVoucher() {
    for (String cs105 : new String[]{"1", "2", "7", null}) {
      // The previous loop's parameter row is removed so each value is tested alone.
      store("DELETE FROM t_sys_param");
      assertEquals(Collections.singletonList("12 cas_bankjournal 12 9002"), relation(cs105, request(Collections.singleton(1L))), cs105);
    }
  }

  @Test
  void mixRelationUnitesVoucherAndTrackerRows() {
    assertEquals(Arrays.asList("11 cas_bankjournal 11 9001", "12 cas_bankjournal 12 9002", "16 cas_bankjournal 16 9006",
        "16 cas_bankjournal 16 9007"), relation("3", request(Collections.singleton(1L))));
  }

  @Test
  void transferRelationLinksBillsByBankCheckFlag() {
    // Journals 21, 22 and 23 carry flags A, B and C. A matches recbill 602, whose tracker rows
    // give 9006 and 9007. B matches exchangebill 701, and C matches exchangebill 702 and
    // transupbill 801. J24 is a recbill journal, so its flag D links nothing, and journals 11 to
    // 16 give no rows under this rule.
    store("INSERT INTO cas_bankjournal VALUES (21, 'J21', 1, 1, 'bei_transdetail', 0), (22, 'J22', 1, 1, 'bei_transdetail', 0),"
            + " (23, 'J23', 1, 1, 'bei_transdetail', 0), (24, 'J24', 1, 1, 'cas_recbill', 0)",
        "INSERT INTO cas_bankjournal_bankcheckentity VALUES (1, 21, 'A'), (2, 22, 'B'), (3, 23, 'C'), (4, 24, 'D')",
        "INSERT INTO cas_recbill VALUES (602, 'R602', 1), (603, 'R603', 1)",
        "INSERT INTO cas_recbill_bankcheckentity VALUES (1, 602, 'A'), (2, 603, 'D')",
        "INSERT INTO cas_exchangebill VALUES (701, 'E701', 'B', NULL), (702, 'E702', NULL, 'C')",
        "INSERT INTO fca_transupbill VALUES (801, 'T801')", "INSERT INTO fca_transupbill_entrys VALUES (1, 801, 'C')",
        "INSERT INTO ai_daptracker VALUES (11, 1, 1, 'cas_exchangebill', 701, 9011), (12, 1, 1, 'cas_exchangebill', 702, 9012),"
            + " (13, 1, 1, 'fca_transupbill', 801, 9013), (14, 1, 1, 'cas_recbill', 603, 9014), (15, 1, 1, 'cas_paybill', 801, 9015)");
    assertEquals(Arrays.asList("21 cas_bankjournal 21 9006", "21 cas_bankjournal 21 9007", "22 cas_bankjournal 22 9011",
        "23 cas_bankjournal 23 9012", "23 cas_bankjournal 23 9013"), relation("4", request(Collections.singleton(1L))));
  }

  @Test
  void transferRelationWithoutFlagsGivesTheFourTypedColumns() {
    store("INSERT INTO t_sys_param VALUES (2, 'cs105', '4')");
    // Org 2 has no bei_transdetail journal, so the cached result is empty yet is still expected to
    // have the four typed columns.
    Set<String> cacheIds = new CasReconciliationService().getCasDapRelation(request(Collections.singleton(2L)));
    List<Map<String, Object>> columns = DB.query("SELECT column_name, data_type FROM information_schema.columns"
        + " WHERE table_name = ? ORDER BY ordinal_position", "cache_" + cacheIds.iterator().next());
    assertEquals("[{column_name=id, data_type=bigint}, {column_name=entity, data_type=character varying},"
        + " {column_name=sourcebillid, data_type=bigint}, {column_name=voucherid, data_type=bigint}]", columns.toString());
    assertEquals(false, DataSetCache.get(cacheIds.iterator().next()).hasNext());
  }

  @Test
  void badRequestsAreRefusedAndOtherBillTypesGetNoRelation() {
    CasReconciliationService service = new CasReconciliationService();
    assertThrows(KDBizException.class, () -> service.getCasDapRelation(new HashMap<>()));
    // An empty org set is refused like a missing one.
    assertThrows(KDBizException.class, () -> service.getCasDapRelation(request(Collections.emptySet())));
    Map<String, Object> noPeriod = request(Collections.singleton(1L));
    noPeriod.remove("period");
    assertThrows(KDBizException.class, () -> service.getCasDapRelation(noPeriod));
    Map<String, Object> otherBill = request(Collections.singleton(1L));
    otherBill.put("billType", "cas_paybill");
    // Any bill type other than cas_bankjournal returns null rather than an empty set.
    assertNull(service.getCasDapRelation(otherBill));
  }
}
