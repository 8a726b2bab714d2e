// Stand-in for the host platform's data object: values by property name, of an entity type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

  private final DynamicObjectType type;
  private final Map<String, Object> values = new LinkedHashMap<>();

  public DynamicObject(DynamicObjectType type) {
    this.type = type;
  }

  public DynamicObjectType getDataEntityType() {
    return type;
  }

  /** The values set so far, by property name. */
  public Map<String, Object> getValues() {
    return values;
  }

  public Object get(String property) {
    return values.get(property);
  }

  public void set(String property, Object value) {
    values.put(property, value);
  }

  public String getString(String property) {
    Object value = get(property);
    return value == null ? null : value.toString();
  }

  /** A number, the id of a referenced object, or 0 when empty. */
  public long getLong(String property) {
    Object value = get(property);
    if (value instanceof DynamicObject) {
      return ((DynamicObject) value).getLong("id");
    }
    return value == null ? 0L : ((Number) value).longValue();
  }

  public Date getDate(String property) {
    return (Date) get(property);
  }

  public BigDecimal getBigDecimal(String property) {
    return (BigDecimal) get(property);
  }

  public DynamicObject getDynamicObject(String property) {
    return (DynamicObject) get(property);
  }
}
