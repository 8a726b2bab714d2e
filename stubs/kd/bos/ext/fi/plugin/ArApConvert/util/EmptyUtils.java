// Stand-in for the host platform's emptiness check on a text.
package kd.bos.ext.fi.plugin.ArApConvert.util;

public final class EmptyUtils {

  private EmptyUtils() {
  }

  public static boolean isNotEmpty(String text) {
    return text != null && !text.trim().isEmpty();
  }
}
