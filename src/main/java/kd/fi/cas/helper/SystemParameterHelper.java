/*
 * Calls SystemParamServiceHelper.loadParameter once for each listed org, in list order, and
 * collects the non-null values into the map. A repeated org id is loaded again and overwrites its
 * own entry, and an empty list gives an empty map.
 */
package kd.fi.cas.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 系统参数帮助类
 */
public class SystemParameterHelper {

    /**
     * 按组织读取参数值，key为组织id文本；无值的组织不在结果中
     */
    public static Map<String, Object> getSystemParamsByOrgIds(List<Long> orgIds, String key) {
        Map<String, Object> orgValMap = new HashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            Object value = SystemParamServiceHelper.loadParameter(orgId, key);
            if (value != null) {
                orgValMap.put(String.valueOf(orgId), value);
            }
        }
        return orgValMap;
    }
}
