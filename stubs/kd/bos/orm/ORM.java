// Stand-in for the host platform's ORM: counts the stored rows of an entity that pass the filters.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class ORM {

  public static ORM create() {
    return new ORM();
  }

  public int count(String algoKey, String entityName, QFilter[] filters) {
    List<Object> params = new ArrayList<>();
    String sql = "SELECT COUNT(DISTINCT id) c FROM (" + DB.select(entityName, "id", filters, params) + ")";
    return ((Number) DB.query(sql, params.toArray()).get(0).get("c")).intValue();
  }
}
