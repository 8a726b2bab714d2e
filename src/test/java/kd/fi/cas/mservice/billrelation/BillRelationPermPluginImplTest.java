/*
 * Checks getBillPermissions, which decides for each payment bill id whether a user may view it
 * through the bills linked upstream of it in t_botp_link. The fixture links payment bills to
 * payment applications 801 in org 1 and 802 in org 2, and to payable bill 901. User 7 is granted
 * applications in org 1 and payable bills with no org, and user 8 applications in org 2. Each test
 * stores its own t_perm_ctrl settings for ap_payapply.
 */
package kd.fi.cas.mservice.billrelation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.fi.cas.StoreTest;

class BillRelationPermPluginImplTest extends StoreTest {

  @BeforeEach
  void billsAndGrants() {
    RequestContext.get().setCurrUserId(7L);
    store("INSERT INTO bos_org VALUES (1, 'O1', 'org 1'), (2, 'O2', 'org 2')",
        "INSERT INTO t_table_define VALUES (10, 'cas_paybill'), (11, 'ap_payapply'), (12, 'cdm_payablebill')",
        "INSERT INTO ap_payapply VALUES (801, 'A801', 1), (802, 'A802', 2)",
        "INSERT INTO cdm_payablebill VALUES (901, 'B901')",
        "INSERT INTO t_botp_link VALUES (10, 501, 11, 801), (10, 502, 11, 802), (10, 503, 12, 901), (10, 505, 11, 802),"
            + " (10, 505, 12, 901), (10, 506, 11, 802), (10, 506, 11, 801)",
        "INSERT INTO t_perm_grant VALUES (7, 'ap_payapply', '47150e89000000ac', 1), (7, 'cdm_payablebill', '47150e89000000ac', NULL),"
            + " (8, 'ap_payapply', '47150e89000000ac', 2)");
  }

  private static Map<Object, Boolean> permissions(Long... ids) {
    return new BillRelationPermPluginImpl().getBillPermissions(7L, "cas_paybill", Arrays.asList((Object[]) ids));
  }

  @Test
  void billsAreViewableWhenAnUpstreamBillIs() {
    store("INSERT INTO t_perm_ctrl VALUES ('ap_payapply', '1', 'DIM_ORG', 'org', NULL, NULL)");
    // Bill 504 has no link and is false. Bills 505 and 506 are true because 901 or 801 among their
    // upstream bills is viewable, even though 802 is not. Bill 503 rests only on the payable bill
    // grant and turns false once that grant is deleted.
    Map<Object, Boolean> result = permissions(501L, 502L, 503L, 504L, 505L, 506L);
    assertEquals("{501=true, 502=false, 503=true, 504=false, 505=true, 506=true}",
        new java.util.TreeMap<>(result).toString());
    store("DELETE FROM t_perm_grant WHERE entity = 'cdm_payablebill'");
    assertEquals(false, permissions(503L).get(503L));
  }

  @Test
  void theUserAskedAboutIsCheckedNotTheRequestUser() {
    store("INSERT INTO t_perm_ctrl VALUES ('ap_payapply', '1', 'DIM_ORG', 'org', NULL, NULL)");
    // User 8 is checked while the request user stays 7. Bill 502 in org 2 is therefore viewable,
    // and 501 and 503 are not.
    Map<Object, Boolean> result = new BillRelationPermPluginImpl().getBillPermissions(8L, "cas_paybill",
        Arrays.asList(501L, 502L, 503L));
    assertEquals("{501=false, 502=true, 503=false}", new java.util.TreeMap<>(result).toString());
  }

  @Test
  void theEntitysPermissionSettingsChooseTheCheck() {
    // Each entry holds the t_perm_ctrl values that follow the entity name, plus the expected
    // result for bill 502. That bill's only upstream bill, 802, lies in org 2, where user 7 has no
    // grant.
    String[][] settings = {
        {"'0', 'DIM_ORG', 'org', NULL, NULL", "true"},
        {"'1', 'DIM_NULL', 'org', NULL, NULL", "true"},
        {"'1', 'DIM_ORG', 'org', NULL, NULL", "false"},
        {"'1', 'DIM_ORG', NULL, NULL, 'org'", "false"},
        {"'1', 'DIM_ORG', NULL, NULL, NULL", "true"},
        {"'1', 'DIM_ORG', 'org', 'org', NULL", "false"},
        {"'1', 'DIM_BIZUNIT', NULL, NULL, 'org'", "true"},
        {"'1', 'DIM_BIZUNIT', 'org', NULL, NULL", "false"}};
    for (String[] setting : settings) {
      store("DELETE FROM t_perm_ctrl", "INSERT INTO t_perm_ctrl VALUES ('ap_payapply', " + setting[0] + ")");
      assertEquals(Collections.singletonMap(502L, Boolean.valueOf(setting[1])), permissions(502L), setting[0]);
    }
    // A grant with no org makes 502 viewable even under the last setting, which gave false on its
    // own.
    store("INSERT INTO t_perm_grant VALUES (7, 'ap_payapply', '47150e89000000ac', NULL)");
    assertEquals(true, permissions(502L).get(502L));
  }
}
