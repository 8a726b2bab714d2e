// Stand-in for the host platform's join of two datasets: "on" pairs a left field with a right one,
// select names the result's fields, finish gives the joined dataset.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {

  private final DataSet left;
  private final DataSet right;
  private final JoinType type;
  private final List<String> conditions = new ArrayList<>();
  private String[] fields;

  JoinDataSet(DataSet left, DataSet right, JoinType type) {
    this.left = left;
    this.right = right;
    this.type = type;
  }

  public JoinDataSet on(String leftField, String rightField) {
    conditions.add("a." + leftField + " = b." + rightField);
    return this;
  }

  public JoinDataSet select(String[] fields) {
    this.fields = fields;
    return this;
  }

  public DataSet finish() {
    List<Object> params = new ArrayList<>(left.params);
    params.addAll(right.params);
    return new DataSet("SELECT " + String.join(", ", fields) + " FROM (" + left.sql + ") a " + type
        + " JOIN (" + right.sql + ") b ON " + String.join(" AND ", conditions), params);
  }
}
