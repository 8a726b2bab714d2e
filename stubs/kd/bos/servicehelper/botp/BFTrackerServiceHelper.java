// Stand-in for the host platform's BOTP tracker: the direct source bills of bills, from the host's
// links in t_botp_link (table ids as t_table_define names them).
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;

public final class BFTrackerServiceHelper {

  private BFTrackerServiceHelper() {
  }

  public static Map<Long, List<BFRow>> findDirtSourceBills(String entityNumber, Long[] billIds) {
    Map<Long, List<BFRow>> sources = new HashMap<>();
    if (billIds.length == 0) {
      return sources;
    }
    Object[] params = new Object[billIds.length + 1];
    params[0] = entityNumber;
    System.arraycopy(billIds, 0, params, 1, billIds.length);
    for (Map<String, Object> link : DB.query("SELECT l.tbillid, l.stableid, l.sbillid FROM t_botp_link l"
        + " JOIN t_table_define d ON d.tableid = l.ttableid WHERE d.entitynumber = ? AND l.tbillid IN ("
        + String.join(", ", Collections.nCopies(billIds.length, "?")) + ")", params)) {
      sources.computeIfAbsent((Long) link.get("tbillid"), id -> new ArrayList<>())
          .add(new BFRow(new BFRowId((Long) link.get("stableid"), (Long) link.get("sbillid"))));
    }
    return sources;
  }
}
