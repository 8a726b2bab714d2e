// Stand-in for the host platform's operation option: named variables that reach the operation.
package kd.bos.dataentity;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {

  private final Map<String, String> variables = new LinkedHashMap<>();

  public static OperateOption create() {
    return new OperateOption();
  }

  public void setVariableValue(String name, String value) {
    variables.put(name, value);
  }

  public Map<String, String> getVariables() {
    return variables;
  }
}
