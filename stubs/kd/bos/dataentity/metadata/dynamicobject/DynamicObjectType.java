// Stand-in for the host platform's entity type, read from the store's schema: the table's columns,
// the base data tables its columns reference, and its child tables (entries and multi-base-data
// properties, named <table>_<property>, joined by a pid column).
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;

public class DynamicObjectType {

  private final String name;
  private final List<String> fields = new ArrayList<>();
  private final Map<String, String> references = new HashMap<>();
  private final Map<String, DynamicCollectionProperty> collections = new HashMap<>();

  public DynamicObjectType(String name) {
    this.name = name;
    DB.query("SELECT column_name FROM information_schema.columns WHERE table_schema = 'public'"
        + " AND table_name = ? ORDER BY ordinal_position", name).forEach(row -> fields.add((String) row.get("column_name")));
    DB.foreignKeys(name, true).forEach(key -> references.put(key[1], key[2]));
    for (String[] key : DB.foreignKeys(name, false)) {
      if ("pid".equals(key[1])) {
        collections.put(key[0].substring(name.length() + 1), new DynamicCollectionProperty(new DynamicObjectType(key[0])));
      }
    }
  }

  public String getName() {
    return name;
  }

  /** The collection property of that name, or null. */
  public DynamicCollectionProperty getProperty(String property) {
    return collections.get(property);
  }

  public List<String> getFields() {
    return fields;
  }

  /** Column name to the base data table it references. */
  public Map<String, String> getReferences() {
    return references;
  }
}
