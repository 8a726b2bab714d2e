/*
 * Runs a named operation on an entity through OperationServiceHelper, either by primary keys or by
 * loaded bills. Both execOperate overloads pass the result through checkResult, so their callers
 * get back only successful results. Any failure there becomes a KDBizException carrying every
 * error message. execOperateWithoutThrow returns the result unchecked, so its caller must read
 * isSuccess itself.
 */
package kd.fi.cas.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 执行单据操作：execOperate失败时抛出带错误信息的KDBizException，execOperateWithoutThrow原样返回结果
 */
public class OperateServiceHelper {

    public static OperationResult execOperate(String operateKey, String entityName, Object[] pks, OperateOption option) {
        return checkResult(OperationServiceHelper.executeOperate(operateKey, entityName, pks, option));
    }

    public static OperationResult execOperate(String operateKey, String entityName, DynamicObject[] bills, OperateOption option) {
        return checkResult(OperationServiceHelper.executeOperate(operateKey, entityName, bills, option));
    }

    public static OperationResult execOperateWithoutThrow(String operateKey, String entityName, Object[] pks, OperateOption option) {
        return OperationServiceHelper.executeOperate(operateKey, entityName, pks, option);
    }

    public static String decodeErrorMsg(OperationResult result) {
        // Two errors "A" and "B" become "A\nB", one per line; with no errors the text is empty.
        return String.join("\n", result.getAllErrorInfo());
    }

    private static OperationResult checkResult(OperationResult result) {
        if (!result.isSuccess()) {
            throw new KDBizException(decodeErrorMsg(result));
        }
        return result;
    }
}
