// Stand-in for the host platform's dataset: a query on the H2 store, run when its rows are first
// read; filter, select, union, updateField and join build a new query on top of it.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.db.DB;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

  final String sql;
  final List<Object> params;
  private Iterator<Row> rows;

  public DataSet(String sql, List<Object> params) {
    this.sql = sql;
    this.params = params;
  }

  /** No rows, with the given columns. */
  public static DataSet empty(String[] names, DataType[] types) {
    StringJoiner columns = new StringJoiner(", ");
    for (int i = 0; i < names.length; i++) {
      columns.add("CAST(NULL AS " + types[i].sqlType + ") " + names[i]);
    }
    return new DataSet("SELECT " + columns + " WHERE 1 = 0", new ArrayList<>());
  }

  /** The expression as SQL: a long literal such as 0L loses its suffix. */
  public DataSet filter(String expression) {
    return new DataSet("SELECT * FROM (" + sql + ") WHERE " + expression.replaceAll("\\b(\\d+)L\\b", "$1"), params);
  }

  public DataSet select(String[] fields) {
    return new DataSet("SELECT " + String.join(", ", fields) + " FROM (" + sql + ")", params);
  }

  /** One dataset per expression, and with others, one more of the rows that pass none. */
  public DataSet[] splitByFilter(String[] expressions, boolean others) {
    DataSet[] parts = new DataSet[expressions.length + (others ? 1 : 0)];
    for (int i = 0; i < expressions.length; i++) {
      parts[i] = filter(expressions[i]);
    }
    if (others) {
      parts[expressions.length] = filter("NOT COALESCE((" + String.join(") OR (", expressions) + "), FALSE)");
    }
    return parts;
  }

  public DataSet union(DataSet other) {
    List<Object> all = new ArrayList<>(params);
    all.addAll(other.params);
    return new DataSet(sql + " UNION ALL " + other.sql, all);
  }

  public DataSet updateField(String field, String expression) {
    StringJoiner columns = new StringJoiner(", ");
    for (String column : DB.columns(sql)) {
      columns.add(column.equals(field) ? expression + " " + field : column);
    }
    return select(new String[]{columns.toString()});
  }

  public JoinDataSet join(DataSet other) {
    return join(other, JoinType.INNER);
  }

  public JoinDataSet join(DataSet other, JoinType type) {
    return new JoinDataSet(this, other, type);
  }

  public DataSet copy() {
    return new DataSet(sql, params);
  }

  public boolean isEmpty() {
    return !hasNext();
  }

  @Override
  public boolean hasNext() {
    if (rows == null) {
      List<Row> all = new ArrayList<>();
      DB.query(sql, params.toArray()).forEach(values -> all.add(new Row(values)));
      rows = all.iterator();
    }
    return rows.hasNext();
  }

  @Override
  public Row next() {
    hasNext();
    return rows.next();
  }

  @Override
  public Iterator<Row> iterator() {
    return this;
  }

  /** Drops the rows not read yet. */
  @Override
  public void close() {
    rows = Collections.emptyIterator();
  }
}
