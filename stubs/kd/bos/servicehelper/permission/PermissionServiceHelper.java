// Stand-in for the host platform's permission helper, on the grants stored in t_perm_grant: a grant
// of a permission item on an entity to a user, for one org, or for all when its orgid is null.
package kd.bos.servicehelper.permission;

import kd.bos.db.DB;

public final class PermissionServiceHelper {

  private PermissionServiceHelper() {
  }

  /** Whether the user holds the item on the entity at all, for some org or for all. */
  public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
    return hasGrant(userId, entityNumber, permItemId, null);
  }

  /** Whether the user holds the item on the entity for the org (null: for any org). */
  public static boolean hasGrant(long userId, String entityNumber, String permItemId, Long orgId) {
    return !DB.query("SELECT userid FROM t_perm_grant WHERE userid = ? AND entity = ? AND permitem = ?"
            + (orgId == null ? "" : " AND (orgid IS NULL OR orgid = ?)"),
        orgId == null ? new Object[]{userId, entityNumber, permItemId}
            : new Object[]{userId, entityNumber, permItemId, orgId}).isEmpty();
  }
}
