// Stand-in for the host platform's permission service, on the grants stored in t_perm_grant.
package kd.bos.permission.api;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermissionServiceImpl implements PermissionService {

  @Override
  public List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNumber,
      String permItemId, List<CheckDimObjParam> params, boolean byDimension) {
    return params.stream().filter(param -> !granted(userId, entityNumber, permItemId, param.getDimensionOrg())
        && !granted(userId, entityNumber, permItemId, param.getAssistDimensionOrg())).collect(Collectors.toList());
  }

  /** Without an org, only a grant for all orgs reaches the bill. */
  private boolean granted(long userId, String entityNumber, String permItemId, Long orgId) {
    return PermissionServiceHelper.hasGrant(userId, entityNumber, permItemId, orgId == null ? 0L : orgId);
  }
}
