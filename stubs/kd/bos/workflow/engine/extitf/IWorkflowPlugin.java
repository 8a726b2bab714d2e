// Stand-in for the host platform's workflow plugin: the workflow asks it which bills a user may view.
package kd.bos.workflow.engine.extitf;

import java.util.List;
import java.util.Map;

public interface IWorkflowPlugin {

  Map<Object, Boolean> getBillPermissions(long userId, String entityNumber, List<Object> ids);
}
