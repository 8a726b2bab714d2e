/*
 * Works out, for each given bill, whether the current user may view it by way of its direct
 * upstream bills. BOTP tracking supplies each bill's source rows. These are grouped by source
 * entity, and each group goes through a view check until one passes. The check is either a
 * per-bill batch check on organization dimensions or a plain entity-level function check,
 * depending on the entity's permission settings. All checks run for the user that the workflow
 * engine asks about. The permission service is looked up once and then kept on the instance.
 */
package kd.fi.cas.mservice.billrelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.fi.cas.util.EmptyUtil;

public class BillRelationPermPluginImpl implements IWorkflowPlugin {

    /**
     * Stays null until the first getPermissionService call fills it.
     */
    private PermissionService permissionService;

    /**
     * Fetches the service lazily from ServiceFactory; subclasses can override this to supply
     * another service.
     */
    protected PermissionService getPermissionService() {
        if (permissionService == null) {
            this.permissionService = (PermissionService) ServiceFactory.getService(PermissionService.class);
        }
        return this.permissionService;
    }

    public Map<Object, Boolean> getBillPermissions(long userId, String entityNumber, List<Object> ids) {
        // Every id starts at false, so bills with no upstream bill, or with no source that passes,
        // still appear in the result.
        Map<Object, Boolean> result = new HashMap<>(ids.size());
        ids.forEach(id -> result.put(id, false));
        // 1. 获取该单据的直接上游单据
        Map<Long, List<BFRow>> botpMap = BFTrackerServiceHelper.findDirtSourceBills(entityNumber, ids.toArray(new Long[0]));
        // With no upstream bills at all, every id keeps false.
        if (botpMap == null || botpMap.isEmpty()) {
            return result;
        }
        for (Map.Entry<Long, List<BFRow>> entry : botpMap.entrySet()) {
            // key:实体编码 value:实体对象ids
            Map<String, Set<Long>> srcIds = new HashMap<>(5);
            entry.getValue().forEach(bfRow -> {
                Long sMainTableId = bfRow.getSId().getMainTableId();
                // The source entity number is resolved from the source row's main table id through
                // the metadata cache.
                String sEntityNumber = EntityMetadataCache.loadTableDefine(sMainTableId).getEntityNumber();
                // The set drops repeats when several tracker rows point at the same source bill.
                srcIds.computeIfAbsent(sEntityNumber, o -> new HashSet<>(3)).add(bfRow.getSId().getBillId());
            });

            for (Map.Entry<String, Set<Long>> e : srcIds.entrySet()) {
                String srcEntityNumber = e.getKey();
                Set<Long> srcEntityIds = e.getValue();
                //获取是否有效查看权限
                boolean hasPermission = checkPermission(userId, srcEntityNumber, new ArrayList<>(srcEntityIds));
                // One passing entity is enough, so the break skips the rest for this bill. For
                // example, if bill 100 has sources in entity A (ids 1, 2) and entity B (id 3) and
                // A passes, B is never checked and 100 maps to true.
                if (hasPermission) {
                    result.put(entry.getKey(), true);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 校验【查看】权限
     *
     * @param userId       用户id
     * @param entityNumber 实体标识
     * @param ids          实体对象ids
     * @return true:有效权限  false:无
     */
    protected boolean checkPermission(long userId, String entityNumber, List<Object> ids) {
        // Loads the entity metadata that holds its permission control settings.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        boolean hasPermission = false;
        // 该实体是否维度管控
        if (needDimControl(entityType)) {
            List<CheckDimObjParam> dimParams = getCheckDimObjParams(entityNumber, ids, entityType);
            hasPermission = batchCheckPermission(userId, entityNumber, ids, dimParams);
        } else {
            hasPermission = checkViewPermission(userId, entityNumber);
        }
        return hasPermission;
    }

    /**
     * 批量权限校验
     */
    protected boolean batchCheckPermission(long userId, String entity, List<Object> ids, List<CheckDimObjParam> dimParams) {
        List<CheckDimObjParam> checkResult = getPermissionService().checkPermissionBatch(userId,
                "", entity, "47150e89000000ac", dimParams, true);
        // 异常时直接返回
        if (checkResult == null) {
            return false;
        }
        Map<Object, Boolean> result = new HashMap<>(ids.size());
        ids.forEach(id -> result.put(id, true));
        if (!checkResult.isEmpty()) {
            checkResult.forEach(p -> result.put(p.getId(), false));
        }
        Optional<Boolean> opt = result.values().stream().filter(v -> v).findFirst();
        return opt.isPresent();
    }

    /**
     * Checks the whole entity for the given user with the same permission item as the batch
     * check, without looking at any bill data.
     */
    protected boolean checkViewPermission(long userId, String entity) {
        return PermissionServiceHelper.checkPermission(userId, "", entity, "47150e89000000ac");
    }

    /**
     * 该实体是否维度管控
     */
    private boolean needDimControl(MainEntityType entityType) {
        PermissionControlType permissionControlType = entityType.getPermissionControlType();
        boolean controlFunction = permissionControlType.isControlFunction();
        if (!controlFunction) {
            return false;
        }
        String dimension = permissionControlType.getDimension();
        if ("DIM_NULL".equals(dimension)) {
            return false;
        }
        if ("DIM_ORG".equals(dimension)) {
            String dataDimensionField = permissionControlType.getDataDimensionField();
            String mainOrg = entityType.getMainOrg();
            if (EmptyUtil.isEmpty(dataDimensionField) && EmptyUtil.isEmpty(mainOrg)) {
                return false;
            }
        } else {
            String dataDimensionField = permissionControlType.getDataDimensionField();
            if (EmptyUtil.isEmpty(dataDimensionField)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one check parameter per id that the query finds, carrying the org values read from
     * the bill; ids with no matching row get no parameter.
     */
    private List<CheckDimObjParam> getCheckDimObjParams(String entityNumber, List<Object> ids, MainEntityType entityType) {
        String[] fields = getPermOrgField(entityType);
        String orgFieldKey = fields[0];
        String assistOrgFieldKey = fields[1];
        boolean hasOrgFieldKey = orgFieldKey != null;
        boolean hasAssistOrgFieldKey = assistOrgFieldKey != null;
        StringBuilder queryFields = new StringBuilder();
        if (hasOrgFieldKey) {
            queryFields.append(orgFieldKey);
        }
        // When the assist field equals the org field it is selected only once, and both values are
        // later read from that one column.
        if (hasAssistOrgFieldKey && !assistOrgFieldKey.equals(orgFieldKey)) {
            if (queryFields.length() > 0) {
                queryFields.append(",").append(assistOrgFieldKey);
            } else {
                queryFields.append(assistOrgFieldKey);
            }
        }
        // Always ends the select list with id. For example, org "org" plus assist "org" gives
        // "org,id", and no fields gives "id".
        if (queryFields.length() > 0) {
            queryFields.append(",");
        }
        queryFields.append("id");
        QFilter[] filters = {
                new QFilter("id", "in", ids)
        };
        DynamicObjectCollection bills = QueryServiceHelper.query(entityNumber, queryFields.toString(), filters);
        Map<Object, DynamicObject> billMap = new HashMap<>(bills.size());
        for (DynamicObject bill : bills) {
            // Keyed by the queried id value; the later lookup relies on equals between this value
            // and the caller's id object.
            billMap.put(bill.get("id"), bill);
        }
        List<CheckDimObjParam> dimParams = new ArrayList<>(ids.size());
        for (Object id : ids) {
            CheckDimObjParam dimParam = new CheckDimObjParam();
            dimParam.setId(id);
            dimParam.setNumber(entityNumber);
            DynamicObject bill = billMap.get(id);
            if (bill != null) {
                if (hasOrgFieldKey) {
                    // Values are read with getLong, so the dimension fields are taken as long org
                    // ids.
                    dimParam.setDimensionOrg(bill.getLong(orgFieldKey));
                }
                if (hasAssistOrgFieldKey) {
                    dimParam.setAssistDimensionOrg(bill.getLong(assistOrgFieldKey));
                }
                dimParams.add(dimParam);
            }
        }
        return dimParams;
    }

    /**
     * Returns {orgField, assistField}, where either may be null; both are null unless the
     * dimension is DIM_ORG. The org field prefers the data dimension field and falls back to the
     * entity's main org. The assist field is used only when it is non-empty.
     */
    private String[] getPermOrgField(MainEntityType entityType) {
        String orgFieldKey = null;
        String assistOrgFieldKey = null;
        PermissionControlType permCtrlType = entityType.getPermissionControlType();
        if (!"DIM_ORG".equals(permCtrlType.getDimension())) {
            return new String[]{orgFieldKey, assistOrgFieldKey};
        }

        String assistDimField = permCtrlType.getDataAssistDimensionField();
        if (EmptyUtil.isNotEmpty(assistDimField)) { //只有非空时才有效
            assistOrgFieldKey = assistDimField;
        }
        String mainDimField = permCtrlType.getDataDimensionField();
        if (EmptyUtil.isEmpty(mainDimField)) {
            String mainOrg = entityType.getMainOrg();
            if (EmptyUtil.isNotEmpty(mainOrg)) { //主表主组织
                orgFieldKey = mainOrg;
            }
        } else {
            orgFieldKey = mainDimField;
        }
        return new String[]{orgFieldKey, assistOrgFieldKey};
    }
}
