/*
 * isEmpty checks the kind of value in a fixed order and treats any kind not listed as non-empty.
 * isNoEmpty and isNotEmpty are the same negation.
 */
package kd.fi.cas.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 判空工具类：null、空白文本、空集合/Map/数组以及数值0均视为空
 */
public class EmptyUtil {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return StringUtils.isBlank((CharSequence) obj);
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof Number) {
            // Any numeric zero counts as empty, including 0, 0L, -0.0 and a BigDecimal zero. NaN
            // does not, because NaN == 0 is false.
            return ((Number) obj).doubleValue() == 0;
        }
        // Values of other kinds, such as Boolean false, are never empty.
        return false;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
