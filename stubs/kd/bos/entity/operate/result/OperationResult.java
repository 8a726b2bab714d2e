// Stand-in for the host platform's operation result: the pks it ran on and the errors it met.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

  private final List<Object> successPkIds = new ArrayList<>();
  private final List<String> errors = new ArrayList<>();

  public List<Object> getSuccessPkIds() {
    return successPkIds;
  }

  /** The error messages, one per failed pk or check. */
  public List<String> getAllErrorInfo() {
    return errors;
  }

  public boolean isSuccess() {
    return errors.isEmpty();
  }
}
