// Stand-in for the host platform's permission service.
package kd.bos.permission.api;

import java.util.List;

import kd.bos.permission.model.CheckDimObjParam;

public interface PermissionService {

  /**
   * The params whose bill the user may not reach with the permission item, neither by its org nor
   * by its assist org.
   */
  List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNumber, String permItemId,
      List<CheckDimObjParam> params, boolean byDimension);
}
