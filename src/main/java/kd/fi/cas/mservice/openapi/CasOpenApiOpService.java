/*
 * Exposes cash-management operations to open-API callers: running a named entity operation on one
 * id or on a collection of ids, starting a bank statement download for given organisations and
 * accounts, and generating balance adjustment sheets from a bank deposit check. The first three
 * pass request values through as operation options or field values, throw on missing path values,
 * and return the successful primary keys together with the call time. generateBalanceAdjust
 * instead returns a success/errorMsg/data map and reports input errors through it. It calls
 * getOrgBeginDate before the operation and queryBalanceAdjustInfo after a successful one.
 */
package kd.fi.cas.mservice.openapi;

import com.alibaba.fastjson.JSON;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.helper.MultiBaseDataHelper;
import kd.fi.cas.helper.OperateServiceHelper;
import kd.fi.cas.util.DateUtils;
import kd.fi.cas.util.EmptyUtil;

public class CasOpenApiOpService {
	private static final Log logger = LogFactory.getLog(CasOpenApiOpService.class);
    /**
     *  按ID执行实体的业务操作
     *  pathParams: entityname, opkey, id
     *  bodyParams: 作为操作的自定义参数
     *  返回成功的主键集合及修改时间
     */

     public Object invokeOpById(Map<String, Object> pathParams,Map<String, Object> bodyParams){
         String entityType = (String) pathParams.get("entityname");
         String operateKey = (String) pathParams.get("opkey");
         // A missing id falls back to "0", and a non-numeric value makes parseLong throw
         // NumberFormatException before the emptiness check runs.
         Long id = Long.parseLong(pathParams.getOrDefault("id", "0").toString());
         if(EmptyUtil.isEmpty(entityType) || EmptyUtil.isEmpty(operateKey) || EmptyUtil.isEmpty(id)){
             throw new KDBizException("entityType or operateKey or id is empty");
         }
         OperateOption option = OperateOption.create();

         if(EmptyUtil.isNoEmpty(bodyParams)){
             for (Map.Entry<String, Object> paramEntry : bodyParams.entrySet()) {
                 // Every body value is turned into a string, so nested maps or lists arrive in
                 // their toString form and a null value becomes the text null.
                 option.setVariableValue(paramEntry.getKey(), String.valueOf(paramEntry.getValue()));
             }
         }
         OperationResult operationResult = OperateServiceHelper.execOperate(operateKey, entityType,new Object[]{id}, option);
         Map<String,Object> result = new HashMap<>(4);
         // Only the keys the operation reports as successful are returned.
         result.put("id",operationResult.getSuccessPkIds());
         // modifytime is the server time when this method finishes, formatted to the second; it is
         // not read back from the record.
         result.put("modifytime", DateUtils.formatString(new Date(),"yyyy-MM-dd HH:mm:ss"));
         return result;
    }

     /**
         *  按ID集合执行实体的业务操作
         *  pathParams: entityname, opkey
         *  bodyParams: ids为主键集合，其余参数作为操作的自定义参数
         *  返回成功的主键集合及修改时间
         */

         public Object invokeOpByIds(Map<String, Object> pathParams,Map<String, Object> bodyParams){
             String entityType = (String) pathParams.get("entityname");
             String operateKey = (String) pathParams.get("opkey");
             // The cast is unchecked, and the collection is passed on through toArray as plain
             // Objects, so its elements are never checked here to be Long.
             Collection<Long> ids = (Collection<Long>)bodyParams.get("ids");
             if(EmptyUtil.isEmpty(entityType) || EmptyUtil.isEmpty(operateKey) || EmptyUtil.isEmpty(ids)){
                 throw new KDBizException("entityType or operateKey or ids is empty");
             }
             OperateOption option = OperateOption.create();
             //判断是否存在其他请求参数
             if(EmptyUtil.isNoEmpty(bodyParams)){
                 for (Map.Entry<String, Object> paramEntry : bodyParams.entrySet()) {
                     // ids is the key list itself, so it is skipped to keep it out of the
                     // operation options; every other body entry becomes an option, as in
                     // invokeOpById.
                     if (!"ids".equals(paramEntry.getKey())) {
                         option.setVariableValue(paramEntry.getKey(), String.valueOf(paramEntry.getValue()));
                     }

                 }
             }
             OperationResult operationResult = OperateServiceHelper.execOperate(operateKey, entityType,ids.toArray(), option);
             Map<String,Object> result = new HashMap<>(4);
             result.put("id",operationResult.getSuccessPkIds());
             result.put("modifytime", DateUtils.formatString(new Date(),"yyyy-MM-dd HH:mm:ss"));
             return result;
        }



     public Object downloadBankStatement(Map<String, Object> bodyParams) {
         // The dates are cast directly, so the caller must supply Date objects; a string value
         // here throws ClassCastException.
         Date begindate = (Date) bodyParams.get("begindate");
         Date enddate = (Date) bodyParams.get("enddate");
         Collection<String> orgNumList = (Collection<String>) bodyParams.get("orgnums");
         Collection<String> accountbankNumList = (Collection<String>) bodyParams.get("accountbanks");

        MainEntityType entityType = EntityMetadataCache.getDataEntityType("cas_downbankstate");
        // A new, unsaved entity instance is built in memory and handed to the download operation;
        // no existing record is loaded.
        DynamicObject downbankstate = new DynamicObject(entityType);
        downbankstate.set("begindate", begindate);
        downbankstate.set("enddate", enddate);
        if(EmptyUtil.isNoEmpty(orgNumList)){
            QFilter[] qFilters = new QFilter("number", "in", orgNumList).toArray();
            // Numbers that match no organisation are simply absent from the map, so the
            // multi-value field holds only the organisations that were found.
            Map<Object, DynamicObject> orgMap = BusinessDataServiceHelper.loadFromCache("bos_org", qFilters);
            DynamicObjectCollection orgs = MultiBaseDataHelper.generateMultiPropValue(downbankstate, "org", orgMap.values().toArray(new DynamicObject[0]));
            downbankstate.set("org", orgs);
        }
        if(EmptyUtil.isNoEmpty(accountbankNumList)){
            QFilter[] qFilters = new QFilter("bankaccountnumber", "in", accountbankNumList).toArray();
            // As with organisations, only bank account numbers that resolve to a record end up in
            // the accountbank field.
            Map<Object, DynamicObject> accountbankMap = BusinessDataServiceHelper.loadFromCache("bd_accountbanks", qFilters);
            DynamicObjectCollection accountbankList = MultiBaseDataHelper.generateMultiPropValue(downbankstate, "accountbank", accountbankMap.values().toArray(new DynamicObject[0]));
            downbankstate.set("accountbank", accountbankList);
        }
        OperationResult operationResult = OperateServiceHelper.execOperate("download", "cas_downbankstate", new DynamicObject[]{downbankstate}, OperateOption.create());

        Map<String,Object> result = new HashMap<>(4);
        result.put("id",operationResult.getSuccessPkIds());
        result.put("modifytime", DateUtils.formatString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        return result;
     }

     /**
     * 根据银行存款对账单生成余额调节表，成功时返回截止日期前最新一期余额调节表的信息
     */
    public Map<String, Object> generateBalanceAdjust(Map<String, Object> paramMap) {
        logger.info("CasOpenApiOpService.generateBalanceAdjust: 开始生成余额调节表，param={}", paramMap);
        Object idObj = paramMap.get("bankVcCheckId");
        Object endDateObj = paramMap.get("endDate");

        // Input problems are returned as a fail map rather than thrown. The checks run in order:
        // id present, end date present, then end date format.
        if (EmptyUtil.isEmpty(idObj)) {
            return buildFailMap(ResManager.loadKDString("银行存款对账单ID不可为空。", "CasOpenApiOpService_0", "fi-cas-mservice", new Object[0]));
        }
        if (EmptyUtil.isEmpty(endDateObj)) {
            return buildFailMap(ResManager.loadKDString("截止日期不可为空。", "CasOpenApiOpService_1", "fi-cas-mservice", new Object[0]));
        }
        // The id may arrive as a Long or as any value whose text is a number, so "1024" becomes
        // 1024L; other text throws NumberFormatException, which this method does not catch.
        Long bankVcCheckId = idObj instanceof Long ? (Long)idObj : Long.parseLong(idObj.toString());
        // A string end date is parsed with the pattern yyyy-MM-dd HH:mm:ss.
        Date endDate = endDateObj instanceof Date ? (Date)endDateObj :
                DateUtils.stringToDate(endDateObj.toString(), "yyyy-MM-dd HH:mm:ss");
        // A null from the conversion is reported as a format error rather than passed to the
        // operation.
        if (endDate == null) {
            return buildFailMap(ResManager.loadKDString("截止日期格式不正确。", "CasOpenApiOpService_2", "fi-cas-mservice", new Object[0]));
        }
        // Only org, bank account and currency are read here; they later select which balance
        // adjustment sheet to return.
        DynamicObjectCollection vcChecks = QueryServiceHelper.query(
                "cas_bankvccheck",
                "id,org,accountbank,currency",
                new QFilter[]{new QFilter("id", "=", bankVcCheckId)});
        if (EmptyUtil.isEmpty(vcChecks)) {
            return buildFailMap(ResManager.loadKDString("银行存款对账单不存在。", "CasOpenApiOpService_3", "fi-cas-mservice", new Object[0]));
        }
        DynamicObject vcCheck = vcChecks.get(0);
        Long orgId = vcCheck.getLong("org");

        // 获取组织出纳当前期间开始日期
        Map<String, Long> orgBeginDateMap = getOrgBeginDate(orgId);

        // 执行单据操作
        OperateOption option = OperateOption.create();

        // 添加自定义参数
        option.setVariableValue("endDate", DateUtils.formatString(endDate, "yyyy-MM-dd HH:mm:ss"));
        // The begin dates reach the operation as a JSON object keyed by the org id string, with
        // epoch-millisecond values, as in {"<orgId>": <millis>}; an empty map becomes {}.
        option.setVariableValue("orgBeginDate", JSON.toJSONString(orgBeginDateMap));

        OperationResult operationResult;
        try {
            // Even the non-throwing variant is wrapped, so any exception still comes back as a
            // fail map carrying its message.
            operationResult = OperateServiceHelper.execOperateWithoutThrow("balanceadjust", "cas_bankvccheck", new Object[]{bankVcCheckId }, option);
        } catch (Exception e) {
            logger.error("CasOpenApiOpService.generateBalanceAdjust: 生成余额调节表异常", e);
            return buildFailMap(e.getMessage());
        }
        if (operationResult != null && operationResult.isSuccess()) {
            Long accountBankId = vcCheck.getLong("accountbank");
            Long currencyId = vcCheck.getLong("currency");
            // The sheet is looked up only after success. data is null when no sheet is dated on or
            // before the end date, while success stays true.
            Map<String, Object> adjustInfo = queryBalanceAdjustInfo(orgId, accountBankId, currencyId, endDate);

            Map<String, Object> result = new HashMap<>(4);
            result.put("success", true);
            result.put("errorMsg", "");
            result.put("data", adjustInfo);
            logger.info("CasOpenApiOpService.generateBalanceAdjust: 生成余额调节表成功");
            return result;
        }
        // A null result falls back to the generic failure text; otherwise the operation's own
        // errors are decoded into the message.
        String errMsg = operationResult != null ? OperateServiceHelper.decodeErrorMsg(operationResult) :
                ResManager.loadKDString("生成余额调节表失败。",
                        "CasOpenApiOpService_4",
                        "fi-cas-mservice",
                        new Object[0]);
        logger.info("CasOpenApiOpService.generateBalanceAdjust: 生成余额调节表失败，errMsg={}", errMsg);
        return buildFailMap(errMsg);
    }

    /**
     * 查询已完成初始化的组织出纳当前期间开始日期
     */
    private static Map<String, Long> getOrgBeginDate(Long orgId) {
        Map<String, Long> orgBeginDateMap = new HashMap<>(4);
        // Only cash-management init records that have finished initialisation are used; with none,
        // the map stays empty.
        QFilter qFilter = new QFilter("isfinishinit", "=", "1");
        qFilter.and("org", "=", orgId);
        DynamicObject[] cashMgtInits = BusinessDataServiceHelper.load("cas_cashmgtinit",
                "org,currentperiod", new QFilter[] {qFilter});
        for (DynamicObject casInit : cashMgtInits) {
            DynamicObject currentPeriod = casInit.getDynamicObject("currentperiod");
            if (currentPeriod != null) {
                Date beginDate = currentPeriod.getDate("begindate");
                if (beginDate != null) {
                    // Keys are org id strings, so the map serialises to a JSON object. A record
                    // without a current period, or whose period has no begin date, is skipped.
                    orgBeginDateMap.put(String.valueOf(casInit.getDynamicObject("org").getLong("id")), beginDate.getTime());
                }
            }
        }
        return orgBeginDateMap;
    }

    /**
     * 查询生成的余额调节表
     */
    private static Map<String, Object> queryBalanceAdjustInfo(Long orgId, Long accountBankId,
                                                              Long currencyId, Date endDate) {
        // 查询余额调节表
        QFilter filter = new QFilter("org", "=", orgId)
                .and(new QFilter("bankaccount", "=", accountBankId))
                .and(new QFilter("currency", "=", currencyId))
                .and(new QFilter("bizdate", "<=", endDate));
        // The names and numbers of the referenced data are fetched in the same query, so the
        // nested maps below need no further lookups.
        DynamicObjectCollection adjusts = QueryServiceHelper.query(
                "cas_balanceadjust",
                "id,billno,billstatus,bizdate,org,org.name,org.number,bankaccount,bankaccount.name," +
                        "bankaccount.bankaccountnumber,bankcgsetting,bankcgsetting.name,bankcgsetting.number," +
                        "currency,currency.name,currency.number,journalbalamt,bankgotamt,bankpayedamt," +
                        "adjustjournalamt,statmntbalamt,entprgotamt,entprpayedamt,adjuststatementamt," +
                        "diffamount",
                filter.toArray()
        );
        if (EmptyUtil.isEmpty(adjusts)) {
            return null;
        }
        // 取最后一期余额调节表
        DynamicObject adjust = adjusts.get(0);
        // Keeps the row with the latest bizdate. A later non-null date replaces the current pick,
        // a pick with a null date is replaced by any dated row, and ties keep the earlier row. For
        // rows dated A, null and C, with C after A, the result is C.
        if (adjusts.size() > 1) {
            for (int i = 1; i < adjusts.size(); i++) {
                Date curDate = adjusts.get(i).getDate("bizdate");
                Date maxDate = adjust.getDate("bizdate");
                if (curDate != null && (maxDate == null || curDate.after(maxDate))) {
                    adjust = adjusts.get(i);
                }
            }
        }
        Map<String, Object> result = new HashMap<>(32);
        result.put("id", adjust.getLong("id"));
        result.put("billno", adjust.getString("billno"));
        result.put("billstatus", adjust.getString("billstatus"));
        result.put("bizdate", adjust.getDate("bizdate"));
        Long adjOrgId = adjust.getLong("org");
        // Referenced data is added as a nested id/number/name map only when its id is set and
        // nonzero, so the key is absent for an empty reference; the same rule applies to bank
        // account, settings and currency.
        if (adjOrgId != null && adjOrgId != 0) {
            Map<String, Object> orgMap = new HashMap<>(4);
            orgMap.put("id", adjOrgId);
            orgMap.put("number", adjust.getString("org.number"));
            orgMap.put("name", adjust.getString("org.name"));
            result.put("org", orgMap);
        }
        Long bankAccountId = adjust.getLong("bankaccount");
        if (bankAccountId != null && bankAccountId != 0) {
            Map<String, Object> bankAcctMap = new HashMap<>(8);
            bankAcctMap.put("id", bankAccountId);
            bankAcctMap.put("name", adjust.getString("bankaccount.name"));
            bankAcctMap.put("bankaccountnumber", adjust.getString("bankaccount.bankaccountnumber"));
            result.put("bankaccount", bankAcctMap);
        }
        Long bankcgsettingId = adjust.getLong("bankcgsetting");
        if (bankcgsettingId != null && bankcgsettingId != 0) {
            Map<String, Object> bankcgsettingMap = new HashMap<>(4);
            bankcgsettingMap.put("id", bankcgsettingId);
            bankcgsettingMap.put("number", adjust.getString("bankcgsetting.number"));
            bankcgsettingMap.put("name", adjust.getString("bankcgsetting.name"));
            result.put("bankcgsetting", bankcgsettingMap);
        }
        Long adjCurrencyId = adjust.getLong("currency");
        if (adjCurrencyId != null && adjCurrencyId != 0) {
            Map<String, Object> currencyMap = new HashMap<>(4);
            currencyMap.put("id", adjCurrencyId);
            currencyMap.put("number", adjust.getString("currency.number"));
            currencyMap.put("name", adjust.getString("currency.name"));
            result.put("currency", currencyMap);
        }
        // Amounts are copied unchanged as BigDecimal and may be null when the sheet leaves them
        // unset.
        result.put("journalbalamt", adjust.getBigDecimal("journalbalamt"));
        result.put("bankgotamt", adjust.getBigDecimal("bankgotamt"));
        result.put("bankpayedamt", adjust.getBigDecimal("bankpayedamt"));
        result.put("adjustjournalamt", adjust.getBigDecimal("adjustjournalamt"));
        result.put("statmntbalamt", adjust.getBigDecimal("statmntbalamt"));
        result.put("entprgotamt", adjust.getBigDecimal("entprgotamt"));
        result.put("entprpayedamt", adjust.getBigDecimal("entprpayedamt"));
        result.put("adjuststatementamt", adjust.getBigDecimal("adjuststatementamt"));
        result.put("diffamount", adjust.getBigDecimal("diffamount"));
        return result;
    }

    /**
     * Uses the same three keys as the success map, so callers can read success, errorMsg and data
     * the same way in both cases.
     */
    private static Map<String, Object> buildFailMap(String errorMsg) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("success", false);
        map.put("errorMsg", errorMsg);
        map.put("data", null);
        return map;
    }
}
