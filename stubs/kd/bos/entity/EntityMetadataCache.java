// Stand-in for the host platform's metadata cache: entity types read from the schema, table defines
// from the host's t_table_define.
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

public final class EntityMetadataCache {

  private static final Map<String, MainEntityType> TYPES = new HashMap<>();

  private EntityMetadataCache() {
  }

  public static synchronized MainEntityType getDataEntityType(String entityNumber) {
    return TYPES.computeIfAbsent(entityNumber, MainEntityType::new);
  }

  public static TableDefine loadTableDefine(Long tableId) {
    List<Map<String, Object>> rows = DB.query("SELECT entitynumber FROM t_table_define WHERE tableid = ?", tableId);
    return rows.isEmpty() ? null : new TableDefine((String) rows.get(0).get("entitynumber"));
  }
}
