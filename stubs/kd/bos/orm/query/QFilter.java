// Stand-in for the host platform's query filter: a condition on an entity field, extended in place
// by and/or, turned into SQL with its values bound as parameters.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class QFilter {

  private final String property;
  private final String cp;
  private final Object value;
  /** {"AND" or "OR", QFilter}, in the order they were added. */
  private final List<Object[]> nests = new ArrayList<>();

  public QFilter(String property, String cp, Object value) {
    this.property = property;
    this.cp = cp.trim().toLowerCase();
    this.value = value instanceof Object[] ? Arrays.asList((Object[]) value)
        : value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value;
  }

  public QFilter and(QFilter filter) {
    nests.add(new Object[]{"AND", filter});
    return this;
  }

  public QFilter and(String property, String cp, Object value) {
    return and(new QFilter(property, cp, value));
  }

  public QFilter or(QFilter filter) {
    nests.add(new Object[]{"OR", filter});
    return this;
  }

  public QFilter copy() {
    QFilter copy = new QFilter(property, cp, value);
    nests.forEach(nest -> copy.nests.add(new Object[]{nest[0], ((QFilter) nest[1]).copy()}));
    return copy;
  }

  public QFilter[] toArray() {
    return new QFilter[]{this};
  }

  /** Each and/or wraps what stands before it: a.and(b).or(c) is ((a AND b) OR c). */
  public String toSql(Function<String, String> column, List<Object> params) {
    String sql = condition(column.apply(property), params);
    for (Object[] nest : nests) {
      sql = "(" + sql + " " + nest[0] + " " + ((QFilter) nest[1]).toSql(column, params) + ")";
    }
    return sql;
  }

  private String condition(String column, List<Object> params) {
    if ("is null".equals(cp)) {
      return column + " IS NULL";
    }
    if ("in".equals(cp) || "not in".equals(cp)) {
      Collection<?> values = (Collection<?>) value;
      if (values.isEmpty()) {
        return "in".equals(cp) ? "1 = 0" : "1 = 1";
      }
      params.addAll(values);
      return column + " " + cp + " (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
    }
    params.add(value);
    return column + " " + cp + " ?";
  }
}
