// The example plays the host platform's part: it loads its own data (data.sql) into the stand-in's
// store, sets the current user, calls every job of fi-cas-mservice once and prints what it returns.
package kd.fi.cas.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSetCache;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.kdtx.common.CommonParam;
import kd.fi.cas.mservice.billrelation.BillRelationPermPluginImpl;
import kd.fi.cas.mservice.digit.ICombineDataProcessHandler;
import kd.fi.cas.mservice.digit.IDigitEmployeeSkillHandler;
import kd.fi.cas.mservice.digit.handler.bankstatement.AccumulateDealBankStatementHandler;
import kd.fi.cas.mservice.digit.handler.matchorders.LastMonthMatchOrdersPayEntryProcessHandler;
import kd.fi.cas.mservice.digit.handler.matchorders.LastMonthMatchOrdersReceiptEntryProcessHandler;
import kd.fi.cas.mservice.digit.handler.matchorders.ThisMonthMatchOrdersPayEntryProcessHandler;
import kd.fi.cas.mservice.digit.handler.matchorders.ThisMonthMatchOrdersReceiptEntryProcessHandler;
import kd.fi.cas.mservice.digit.handler.payrecv.AccumulateDealRecPayEntryHandler;
import kd.fi.cas.mservice.digit.handler.suborders.AccumulateDealSubOrdersHandler;
import kd.fi.cas.mservice.openapi.CasOpenApiOpService;
import kd.fi.cas.mservice.paybill.PayCancelDelCdmBillTxService;
import kd.fi.cas.mservice.recbill.ErUpdateRecCollBillTxService;
import kd.fi.cas.mservice.relation.CasReconciliationService;

/**
 * The sections run in order against one store, so later queries see earlier writes.
 * t_operation_log collects the entries from the audit calls, the download and the casdel
 * deletions. Section 7's second run sees only what its first run left.
 */
public class CasHostExample {

  public static void main(String[] args) throws Exception {
    // Loads the rows that every later section reads, so it must run before any service call.
    DB.runScript("data.sql");
    // Makes user 100 the request's current user before any service runs; section 6 also passes
    // user 100 explicitly.
    RequestContext.get().setCurrUserId(100L);

    System.out.println("== 1 journal-to-voucher relation, one org per relation type (id, entity, sourcebillid, voucherid)");
    // Each request names a single org, so each printed cache shows only that org's relations.
    for (long org = 1; org <= 4; org++) {
      Map<String, Object> request = new HashMap<>();
      request.put("billType", "cas_bankjournal");
      request.put("bizOrgIds", new HashSet<>(Collections.singletonList(org)));
      request.put("period", 1L);
      // getCasDapRelation returns a collection of cache ids; only the first is read, and
      // DataSetCache.get then iterates its rows.
      String cacheId = new CasReconciliationService().getCasDapRelation(request).iterator().next();
      List<String> rows = new ArrayList<>();
      for (Row row : DataSetCache.get(cacheId)) {
        rows.add(row.get("id") + " " + row.get("entity") + " " + row.get("sourcebillid") + " " + row.get("voucherid"));
      }
      // The org's parameter is read straight from t_sys_param and printed beside its cache. get(0)
      // expects each org from 1 to 4 to have a row.
      System.out.println("org " + org + " (cs105 " + DB.query("SELECT paramvalue FROM t_sys_param WHERE orgid = ?", org)
          .get(0).get("paramvalue") + "), cache " + cacheId + ": " + rows);
    }

    CasOpenApiOpService openApi = new CasOpenApiOpService();
    // The path map names the entity, the operation key and the bill id, with the id given as text.
    Map<String, Object> path = new HashMap<>();
    path.put("entityname", "cas_paybill");
    path.put("opkey", "audit");
    path.put("id", "501");
    System.out.println("== 2 invokeOpById: " + openApi.invokeOpById(path, Collections.singletonMap("reason", "月结")));
    Map<String, Object> body = new HashMap<>();
    // invokeOpByIds takes the bill ids as a list of Long in the body, together with the reason.
    body.put("ids", Arrays.asList(502L, 503L));
    body.put("reason", "批量");
    System.out.println("== 3 invokeOpByIds: " + openApi.invokeOpByIds(path, body));
    // The log shows the audit entries written by both calls.
    System.out.println("   operation log: " + DB.query("SELECT * FROM t_operation_log"));
    // With the id removed from the path, the call is expected to throw KDBizException, and its
    // message is printed.
    path.remove("id");
    try {
      openApi.invokeOpById(path, null);
    } catch (KDBizException e) {
      System.out.println("   without an id: KDBizException " + e.getMessage());
    }

    Map<String, Object> download = new HashMap<>();
    // The download request names orgs and bank accounts by their numbers, not by ids.
    download.put("orgnums", Arrays.asList("ORG01", "ORG02"));
    download.put("accountbanks", Collections.singletonList("6225000001"));
    // 86400000 ms is one day, so the window starts seven days before now.
    download.put("begindate", new Date(System.currentTimeMillis() - 86400000L * 7));
    download.put("enddate", new Date());
    System.out.println("== 4 downloadBankStatement: " + openApi.downloadBankStatement(download));
    // Prints the stored request, its org rows and account rows, which are kept in separate tables,
    // and its download log entry.
    System.out.println("   request received: " + DB.query("SELECT * FROM cas_downbankstate") + ", orgs "
        + DB.query("SELECT fbasedataid FROM cas_downbankstate_org") + ", accounts "
        + DB.query("SELECT fbasedataid FROM cas_downbankstate_accountbank") + ", log "
        + DB.query("SELECT * FROM t_operation_log WHERE opkey = 'download'"));

    System.out.println("== 5 generateBalanceAdjust");
    // Five requests in turn: a valid check id and end date, a missing id, a missing end date, an
    // end date given as slash-separated text, and an id with no stored check.
    Object[][] requests = {{1L, new Date()}, {null, new Date()}, {1L, null}, {1L, "2026/12/31"}, {999L, new Date()}};
    for (Object[] request : requests) {
      Map<String, Object> param = new HashMap<>();
      param.put("bankVcCheckId", request[0]);
      param.put("endDate", request[1]);
      System.out.println(request[0] + ", " + request[1] + ": " + openApi.generateBalanceAdjust(param));
    }
    // Deleting the declared balanceadjust operation shows what the same call returns when the
    // operation is not declared.
    DB.execute("DELETE FROM t_operation WHERE opkey = 'balanceadjust'");
    Map<String, Object> param = new HashMap<>();
    // In this call the id is text and the end date is a text timestamp.
    param.put("bankVcCheckId", "1");
    param.put("endDate", "2026-12-31 00:00:00");
    System.out.println("without the operation declared: " + openApi.generateBalanceAdjust(param));

    System.out.println("== 6 view permission of user 100 on payment bills 501-505: " + new BillRelationPermPluginImpl()
        .getBillPermissions(100L, "cas_paybill", Arrays.asList(501L, 502L, 503L, 504L, 505L)));

    CommonParam delParam = new CommonParam();
    // Passes payable ids 1002 and 1099 and trade id 1101 with invalidcdm set to "1"; the second
    // argument of execute is null.
    delParam.put("delCdmPayIds", new HashSet<>(Arrays.asList(1002L, 1099L)));
    delParam.put("delCdmTransIds", new HashSet<>(Collections.singletonList(1101L)));
    delParam.put("invalidcdm", "1");
    new PayCancelDelCdmBillTxService().execute(delParam, null);
    // Prints the bills that remain and the casdel log entries the deletion wrote.
    System.out.println("== 7 payable bills left " + DB.query("SELECT id FROM cdm_payablebill") + ", trade bills left "
        + DB.query("SELECT id FROM cdm_drafttradebill") + ", log "
        + DB.query("SELECT * FROM t_operation_log WHERE opkey = 'casdel'"));
    // A second run with empty id sets shows that nothing more is deleted.
    delParam.put("delCdmPayIds", new HashSet<Long>());
    delParam.put("delCdmTransIds", new HashSet<Long>());
    new PayCancelDelCdmBillTxService().execute(delParam, null);
    System.out.println("   after empty id sets: payable bills " + DB.query("SELECT id FROM cdm_payablebill")
        + ", trade bills " + DB.query("SELECT id FROM cdm_drafttradebill"));

    Map<String, Object> entry = new HashMap<>();
    entry.put("entryId", 6011L);
    entry.put("e_sourcebillid", 9101L);
    entry.put("e_sourcebillentryid", 9102L);
    entry.put("e_corebillno", "XS-0001");
    // The entry sets new source bill and entry ids and a core bill number, and leaves the core
    // bill type empty.
    entry.put("e_corebilltype", "");
    Map<String, Object> recInfo = new HashMap<>();
    recInfo.put("id", 601L);
    recInfo.put("entry", Collections.singletonList(entry));
    CommonParam recParam = new CommonParam();
    recParam.put("recInfoList", Collections.singletonList(recInfo));
    new ErUpdateRecCollBillTxService().execute(recParam, null);
    System.out.println("== 8 receipt bill entries: " + DB.query("SELECT * FROM cas_recbill_entry"));
    // The step runs again with an empty receipt list, and the printed entries show no change.
    recParam.put("recInfoList", new ArrayList<Map<String, Object>>());
    new ErUpdateRecCollBillTxService().execute(recParam, null);
    System.out.println("   after an empty list: " + DB.query("SELECT * FROM cas_recbill_entry"));

    SkillRunContext context = new SkillRunContext();
    // The window starts 62 days before now and ends now.
    context.setStartTime(new Date(System.currentTimeMillis() - 86400000L * 62));
    context.setEndTime(new Date());
    IDigitEmployeeSkillHandler[] skills = {new AccumulateDealBankStatementHandler(),
        new AccumulateDealRecPayEntryHandler(), new AccumulateDealSubOrdersHandler()};
    for (IDigitEmployeeSkillHandler skill : skills) {
      // The skill number is set to the handler's class name, so each printed result names the
      // skill that produced it.
      context.setSkillNum(skill.getClass().getSimpleName());
      SkillRunResult result = skill.handler(context);
      System.out.println("== 9-11 " + result.getSkillNum() + " " + result.getStartTime() + " - " + result.getEndTime()
          + " (run at " + result.getDate() + "): total " + result.getTotalCount() + ", failed " + result.getFailCount());
      result.getData().forEach(row -> System.out.println("   " + row));
    }
    // The figure handlers take no window; each one reads the current or previous calendar month
    // from the system clock.
    ICombineDataProcessHandler[] figures = {new LastMonthMatchOrdersPayEntryProcessHandler(),
        new LastMonthMatchOrdersReceiptEntryProcessHandler(), new ThisMonthMatchOrdersPayEntryProcessHandler(),
        new ThisMonthMatchOrdersReceiptEntryProcessHandler()};
    for (ICombineDataProcessHandler figure : figures) {
      System.out.println("== 12 " + figure.getClass().getSimpleName());
      figure.combineData().forEach(row -> System.out.println("   " + row));
    }
  }
}
