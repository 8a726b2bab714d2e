// Stand-in for the host platform's operation service. An operation runs only where the host's
// t_operation declares it for the entity, and only on stored bills: other pks fail with a message.
// An operation of type "delete" removes the bills (the schema cascades to their child rows); every operation that runs
// is written to t_operation_log with the option's variables.
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;

public final class OperationServiceHelper {

  private OperationServiceHelper() {
  }

  public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
      OperateOption option) {
    OperationResult result = new OperationResult();
    Map<String, Object> operation = DB.query("SELECT optype FROM t_operation WHERE entity = ? AND opkey = ?",
        entityNumber, operationKey).stream().findFirst().orElse(null);
    if (operation == null) {
      result.getAllErrorInfo().add(entityNumber + " has no operation " + operationKey);
      return result;
    }
    for (Object pk : pks) {
      if (DB.query("SELECT id FROM " + entityNumber + " WHERE id = ?", pk).isEmpty()) {
        result.getAllErrorInfo().add(entityNumber + " " + pk + " is not stored");
        continue;
      }
      if ("delete".equals(operation.get("optype"))) {
        DB.execute("DELETE FROM " + entityNumber + " WHERE id = ?", pk);
      }
      DB.execute("INSERT INTO t_operation_log (entity, billid, opkey, variables) VALUES (?, ?, ?, ?)",
          entityNumber, pk, operationKey, option.getVariables().toString());
      result.getSuccessPkIds().add(pk);
    }
    return result;
  }

  /** Stores the objects (new ones under a new id), then runs the operation on them. */
  public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objects,
      OperateOption option) {
    Object[] pks = new Object[objects.length];
    for (int i = 0; i < objects.length; i++) {
      SaveServiceHelper.write(objects[i], null);
      pks[i] = objects[i].get("id");
    }
    return executeOperate(operationKey, entityNumber, pks, option);
  }
}
