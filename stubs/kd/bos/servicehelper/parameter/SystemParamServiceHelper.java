// Stand-in for the host platform's system parameter service: values per org, in t_sys_param.
package kd.bos.servicehelper.parameter;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

public final class SystemParamServiceHelper {

  private SystemParamServiceHelper() {
  }

  /** The org's value of the parameter, or null when it has none. */
  public static Object loadParameter(long orgId, String key) {
    List<Map<String, Object>> rows = DB.query("SELECT paramvalue FROM t_sys_param WHERE orgid = ? AND paramkey = ?",
        orgId, key);
    return rows.isEmpty() ? null : rows.get(0).get("paramvalue");
  }
}
