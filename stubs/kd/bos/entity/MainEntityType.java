// Stand-in for the host platform's main entity type: the schema's table, and the permission
// settings that the host keeps for the entity in t_perm_ctrl.
package kd.bos.entity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;

public class MainEntityType extends DynamicObjectType {

  public MainEntityType(String name) {
    super(name);
  }

  public PermissionControlType getPermissionControlType() {
    Map<String, Object> setting = permissionSetting();
    return new PermissionControlType("1".equals(setting.get("controlfunction")), (String) setting.get("dimension"),
        (String) setting.get("datadimfield"), (String) setting.get("dataassistdimfield"));
  }

  public String getMainOrg() {
    return (String) permissionSetting().get("mainorg");
  }

  private Map<String, Object> permissionSetting() {
    List<Map<String, Object>> rows = DB.query("SELECT * FROM t_perm_ctrl WHERE entity = ?", getName());
    return rows.isEmpty() ? Collections.emptyMap() : rows.get(0);
  }
}
