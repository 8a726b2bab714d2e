// Stand-in for the host platform's dataset cache: the rows are copied into a table of the store and
// kept under a new id until the timeout.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.db.DB;

public final class DataSetCache {

  private static final Map<String, Long> EXPIRY = new HashMap<>();

  private DataSetCache() {
  }

  public static synchronized String put(DataSet dataSet, long timeoutSeconds) {
    String cacheId = UUID.randomUUID().toString().replace("-", "");
    DB.execute("CREATE TABLE cache_" + cacheId + " AS " + dataSet.sql, dataSet.params.toArray());
    EXPIRY.put(cacheId, System.currentTimeMillis() + timeoutSeconds * 1000);
    return cacheId;
  }

  /** The cached rows, or null when the id is unknown or timed out. */
  public static synchronized DataSet get(String cacheId) {
    Long expiry = EXPIRY.get(cacheId);
    if (expiry != null && expiry < System.currentTimeMillis()) {
      EXPIRY.remove(cacheId);
      DB.execute("DROP TABLE cache_" + cacheId);
    }
    return EXPIRY.containsKey(cacheId) ? new DataSet("SELECT * FROM cache_" + cacheId, new ArrayList<>()) : null;
  }
}
