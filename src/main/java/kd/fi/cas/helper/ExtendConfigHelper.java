/*
 * Reads a setting from the JVM system properties and falls back to defaultValue when the key is
 * unset.
 */
package kd.fi.cas.helper;

/**
 * 扩展配置帮助类：配置取自系统属性
 */
public class ExtendConfigHelper {

    public static String getOrDefaultValue(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
