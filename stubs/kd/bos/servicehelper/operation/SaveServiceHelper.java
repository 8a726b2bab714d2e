// Stand-in for the host platform's save service: writes the fields and entry rows that the objects
// hold to the H2 store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;

public final class SaveServiceHelper {

  private SaveServiceHelper() {
  }

  public static void update(DynamicObject[] objects) {
    for (DynamicObject object : objects) {
      write(object, null);
    }
  }

  /**
   * Updates the row of an object that has an id (an entry row only under its parent), inserts one
   * under a new id otherwise; then writes the rows of its collections. A referenced object is
   * written as its id.
   */
  static void write(DynamicObject object, Long parentId) {
    DynamicObjectType type = object.getDataEntityType();
    boolean insert = object.getLong("id") == 0;
    if (insert) {
      object.set("id", DB.query("SELECT COALESCE(MAX(id), 0) + 1 id FROM " + type.getName()).get(0).get("id"));
    }
    List<String> keys = new ArrayList<>(Collections.singletonList("id"));
    List<Object> keyValues = new ArrayList<>(Collections.singletonList(object.get("id")));
    if (parentId != null) {
      keys.add("pid");
      keyValues.add(parentId);
    }
    List<String> columns = new ArrayList<>();
    List<Object> values = new ArrayList<>();
    object.getValues().forEach((property, value) -> {
      if (!keys.contains(property) && type.getFields().contains(property)) {
        columns.add(property);
        values.add(value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value);
      }
    });
    if (insert) {
      columns.addAll(keys);
      values.addAll(keyValues);
      DB.execute("INSERT INTO " + type.getName() + " (" + String.join(", ", columns) + ") VALUES ("
          + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
    } else if (!columns.isEmpty()) {
      values.addAll(keyValues);
      DB.execute("UPDATE " + type.getName() + " SET " + String.join(" = ?, ", columns) + " = ? WHERE "
          + String.join(" = ? AND ", keys) + " = ?", values.toArray());
    }
    for (Object value : object.getValues().values()) {
      if (value instanceof DynamicObjectCollection) {
        for (DynamicObject item : (DynamicObjectCollection) value) {
          write(item, object.getLong("id"));
        }
      }
    }
  }
}
