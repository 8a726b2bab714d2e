// Stand-in for the host platform's query service: plain rows of an entity from the H2 store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {

  private QueryServiceHelper() {
  }

  public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
      String orderBys) {
    return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
  }

  /** top -1: every row. */
  public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
      String orderBys, int top) {
    List<Object> params = new ArrayList<>();
    String sql = DB.select(entityName, selectFields, filters, params);
    return new DataSet(sql + (orderBys == null ? "" : " ORDER BY " + orderBys) + (top < 0 ? "" : " LIMIT " + top), params);
  }

  public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
    MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
    List<Object> params = new ArrayList<>();
    DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
    for (Map<String, Object> values : DB.query(DB.select(entityName, selectFields, filters, params), params.toArray())) {
      DynamicObject row = new DynamicObject(type);
      values.forEach(row::set);
      rows.add(row);
    }
    return rows;
  }
}
