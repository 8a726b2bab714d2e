// Stand-in for the host platform's business data service: objects of an entity from the H2 store,
// with referenced base data loaded as objects.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

  private BusinessDataServiceHelper() {
  }

  public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
    MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
    List<Object> params = new ArrayList<>();
    List<DynamicObject> objects = new ArrayList<>();
    for (Map<String, Object> values : DB.query(DB.select(entityName, "id," + selectProperties, filters, params),
        params.toArray())) {
      DynamicObject object = new DynamicObject(type);
      values.forEach((property, value) -> {
        String baseData = type.getReferences().get(property);
        object.set(property, baseData == null || value == null ? value
            : loadFromCache(baseData, new QFilter("id", "=", value).toArray()).get(value));
      });
      objects.add(object);
    }
    return objects.toArray(new DynamicObject[0]);
  }

  /** Every field of the objects that pass the filters, by id. */
  public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
    Map<Object, DynamicObject> objects = new HashMap<>();
    String fields = String.join(",", EntityMetadataCache.getDataEntityType(entityName).getFields());
    for (DynamicObject object : load(entityName, fields, filters)) {
      objects.put(object.get("id"), object);
    }
    return objects;
  }
}
