/*
 * Thin wrappers over DataSet and DataSetCache. close and isEmpty accept null, and isEmpty treats
 * null as empty. copy returns two copies that can each be read on their own. getDataSetCacheId
 * puts a DataSet in the cache and returns the id that DataSetCache.get reads it back with.
 */
package kd.fi.cas.helper;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetCache;
import kd.bos.algo.DataType;

/**
 * DataSet帮助类
 */
public class DataSetHelper {

    /**
     * 复制出两份可分别读取的DataSet
     */
    public static DataSet[] copy(DataSet dataSet) {
        return new DataSet[]{dataSet.copy(), dataSet.copy()};
    }

    public static void close(DataSet dataSet) {
        if (dataSet != null) {
            dataSet.close();
        }
    }

    public static boolean isEmpty(DataSet dataSet) {
        return dataSet == null || dataSet.isEmpty();
    }

    public static DataSet createEmptyDataSet(String[] fieldNames, DataType[] dataTypes) {
        return DataSet.empty(fieldNames, dataTypes);
    }

    /**
     * 缓存DataSet，返回缓存id，超时（秒）后失效
     */
    public static String getDataSetCacheId(DataSet dataSet, long timeoutSeconds) {
        return DataSetCache.put(dataSet, timeoutSeconds);
    }
}
