/*
 * Answers a reconciliation request for a bank or cash journal by building a dataset that links
 * each journal row to a voucher id, caching it and returning the cache id. getCasDapRelation
 * validates the map, then reads parameter "cs105" for the organisations to choose a relation type.
 * That type selects one of three paths. The first uses journals sourced from a voucher directly.
 * The second matches journals to ai_daptracker rows by source bill. The third links
 * bei_transdetail journals to business bills by bank check flag and then to the tracker. MIX
 * unions the first two. Every path yields columns id, entity, sourcebillid and voucherid.
 */
package kd.fi.cas.mservice.relation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.cas.helper.DataSetHelper;
import kd.fi.cas.helper.ExtendConfigHelper;
import kd.fi.cas.helper.SystemParameterHelper;
import kd.fi.cas.util.EmptyUtil;

public class CasReconciliationService {

  private static final Log logger = LogFactory.getLog(CasReconciliationService.class);

  /**
   * Bills searched by bank check flag on the transfer path. The two exchange bill names pick
   * different flag fields but are both queried as cas_exchangebill.
   */
  private static final String[] BILL_TYPES = {"cas_recbill",
      "cas_paybill", "cas_agentpaybill", "cas_exchangebill_buy", "cas_exchangebill_sell",
      "fca_transupbill", "fca_transdownbill",
      "ifm_transhandlebill"};

  /**
   * This is the result column layout, typed position by position in RESULT_DATA_TYPES. Empty
   * results use it, so callers always get the same shape.
   */
  private static final String[] RESULT_FIELD_NAMES = {"id", "entity", "sourcebillid", "voucherid"};

  private static final DataType[] RESULT_DATA_TYPES = {DataType.LongType, DataType.StringType,
      DataType.LongType, DataType.LongType};


  /**
   * Returns a one-element set holding the cache id. It returns null when billType is not a CAS
   * journal and throws KDBizException when the map, organisations or period are missing.
   */
  public Set<String> getCasDapRelation(Map<String, Object> paramMap) {
    long begin = System.currentTimeMillis();
    logger.info("CasReconciliationService getCasDapRelation begin, paramMap:{}", paramMap);
    if (null == paramMap || paramMap.isEmpty()){
      String msg = String.format(ResManager.loadKDString("对账接口传入数据有误，传入数据为：【%s】",
          "CasReconciliationService_0", "fi-cas-mservice", new Object[0]), paramMap);
      throw new KDBizException(msg);
    }
    // String.valueOf turns a missing billType into the text "null", never null itself. isCAS then
    // rejects it, and the method returns null.
    String entity = String.valueOf(paramMap.get("billType"));
    Set<Long> orgIds = (Set<Long>) paramMap.get("bizOrgIds");
    Long periodId = (Long) paramMap.get("period");

    if (entity == null || EmptyUtil.isEmpty(orgIds) || periodId == null){
      String msg = String.format(ResManager.loadKDString("对账接口传入数据有误，传入数据为：【%s】",
          "CasReconciliationService_0", "fi-cas-mservice", new Object[0]), paramMap);
      throw new KDBizException(msg);
    }
    if (!isCAS(entity)) {
      return null;
    }
    Set<Long> vchIds = (Set<Long>) paramMap.get("vchIds");

    // getTransJournalDs adds a condition to this filter object in place, and getBillJournalDs
    // works on a copy of it.
    QFilter filter = new QFilter("org", "in", orgIds).and(new QFilter("period", "=", periodId));
    DataSet resultDs;

    RelationTypeEnum relationType = getRelationType(orgIds);
    if ( RelationTypeEnum.VCH == relationType || RelationTypeEnum.HAND == relationType) {
      // For VCH and HAND, only journal rows whose source bill type is gl_voucher are kept, and
      // their source bill id is used as the voucher id.
      DataSet vchDs = getJournalDs(entity, filter).filter("entity = 'gl_voucher'");
      resultDs = getVchJournalFields(vchDs, entity);
    } else if (RelationTypeEnum.DAP == relationType) {
      DataSet ds = getJournalDs(entity, filter).filter("entity != 'gl_voucher'");
      resultDs = getBillJournalDs(ds, entity, filter, vchIds);
    } else if (RelationTypeEnum.MIX_TRANS == relationType) {
      // 按银行对账标识关联业务单据
      resultDs = getTransJournalDs(entity, filter);
    } else {
      // 流水中凭证和业务单据来源都有
      DataSet[] splitDs = getJournalDs(entity, filter).splitByFilter(new String[]{"entity = 'gl_voucher'"},true);
      // 凭证分录关系
      DataSet vchDataSet = getVchJournalFields(splitDs[0], entity);
      // 业务单据分录关系
      DataSet dapDataSet = getBillJournalDs(splitDs[1], entity, filter, vchIds);
      // The union works because both halves select the same four columns in the same order.
      resultDs = vchDataSet.union(dapDataSet);
    }
    logger.info("CasReconciliationService getCasDapRelation end,cost time is : {}ms", System.currentTimeMillis() - begin);
    return getCacheIds(resultDs);
  }

  private DataSet getVchJournalFields(DataSet journalDs, String entity) {
    // Each journal row links to itself: sourcebillid is the journal id, and voucherid is the
    // journal's source bill id. The entity column is the requested journal name as a constant.
    return journalDs.select(new String[]{"id", "'" + entity + "' entity", "id sourcebillid",
        "sourcebillid voucherid"});
  }

  private DataSet getJournalDs(String entity, QFilter filter) {
    return QueryServiceHelper.queryDataSet(getClass().getName(), entity, "id, sourcebilltype entity , sourcebillid",
        filter.toArray(), null, -1);
  }

  /** 获取流水与其他业务单据之间的关系 */
  private DataSet getBillJournalDs(DataSet journalDs, String entity, QFilter filter, Set<Long> vchIds) {
    // The copy keeps the voucher condition out of the caller's filter. The condition applies only
    // when vchIds is non-empty.
    QFilter copyFilter = filter.copy();
    if (CollectionUtils.isNotEmpty(vchIds)) {
      copyFilter.and("voucherid", "in", vchIds);
    }
    DataSet dapRelDs = getDapRelDs(copyFilter);
    // 流水中的来源单据类型从cas_paybill_cash, cas_paybill_synonym, cas_paybill_spanmainpart转换为cas_paybill
    DataSet billDs = journalDs.updateField("entity",
        "case when entity in ('cas_paybill_cash', 'cas_paybill_synonym', 'cas_paybill_spanmainpart') then 'cas_paybill' else entity end");
    // The inner join keeps only journal rows whose source bill id and type appear in the tracker.
    // A row with several tracker vouchers yields one result row per voucher.
    JoinDataSet dapDataSet = billDs.join(dapRelDs, JoinType.INNER).on("sourcebillid", "sourcebillid1").on("entity", "entity1")
        .select(new String[]{"id", "'" + entity + "' entity", "id sourcebillid",
        "voucherid1 voucherid"});
    return dapDataSet.finish();
  }

  private DataSet getTransJournalDs(String entity, QFilter filter) {
    filter.and("sourcebilltype", "=", "bei_transdetail");
    DataSet transJournalDs = QueryServiceHelper.queryDataSet(
        getClass().getName(), entity, "id, bankcheckentity.ebankcheckflag bankcheckflag",
        filter.toArray(), null, -1);

    // The journal dataset is read twice, once to collect flags and once for the join, so it is
    // copied first. The unused copy is closed on the early returns.
    DataSet[] journalCopies = DataSetHelper.copy(transJournalDs);
    Set<String> bankCheckFlagSet = new HashSet<>(16);
    journalCopies[0].forEach(row -> {
      String bankcheckflag = row.getString("bankcheckflag");
      if (EmptyUtil.isNoEmpty(bankcheckflag)) {
        bankCheckFlagSet.add(bankcheckflag);
      }
    });
    if (bankCheckFlagSet.isEmpty()) {
      logger.info("CasReconciliationService getCasDapRelation bankCheckFlagSet is empty");
      DataSetHelper.close(journalCopies[1]);
      return getEmptyDataSet();
    }

    // 获取业务单据
    DataSet billDs = null;
    // Each bill type is queried for the collected flags and the results are unioned. For example,
    // "cas_exchangebill_buy" queries cas_exchangebill by buybankcheckflag and tags its rows with
    // entity 'cas_exchangebill'.
    for (String billType : BILL_TYPES) {
      String bankCheckFlagField = getBankCheckFlagField(billType);
      QFilter billFilter = new QFilter(bankCheckFlagField, "in", bankCheckFlagSet);
      // The renamed type also fills the entity column, so exchange bills can only match tracker
      // rows whose bill type is cas_exchangebill.
      billType = billType.startsWith("cas_exchangebill") ? "cas_exchangebill" : billType;
      DataSet bizBillDs = QueryServiceHelper.queryDataSet(getClass().getName(), billType,
          "id billid, " + bankCheckFlagField + " bankcheckflag, '" + billType + "' entity",
          billFilter.toArray(), null, -1);
      if (billDs == null) {
        billDs = bizBillDs;
        continue;
      }
      if (bizBillDs == null) {
        continue;
      }
      billDs = billDs.union(bizBillDs);
    }
    if (billDs == null || billDs.isEmpty()) {
      logger.info("CasReconciliationService getCasDapRelation billDs is empty");
      DataSetHelper.close(journalCopies[1]);
      return getEmptyDataSet();
    }
    // 去除billid = 0的数据
    billDs = billDs.filter("billid != 0L");
    if (billDs.isEmpty()) {
      logger.info("CasReconciliationService getCasDapRelation billDs is empty");
      DataSetHelper.close(journalCopies[1]);
      return getEmptyDataSet();
    }

    DataSet[] billCopies = DataSetHelper.copy(billDs);
    Set<Object> billIdSet = new HashSet<>(16);
    // Bill ids gathered from one copy limit the tracker query. The other copy is kept for the flag
    // join.
    billCopies[0].forEach(row -> billIdSet.add(row.getLong("billid")));

    QFilter dapFilter = new QFilter("sourcebillid", "in", billIdSet);
    DataSet dapRelDs = getDapRelDs(dapFilter);
    if (DataSetHelper.isEmpty(dapRelDs)) {
      logger.info("CasReconciliationService getCasDapRelation dapRelDs is empty");
      DataSetHelper.close(billCopies[1]);
      DataSetHelper.close(journalCopies[1]);
      return getEmptyDataSet();
    }

    // Joining journals to bills on the shared flag gives each journal row the ids of every bill
    // carrying that flag.
    DataSet journalBillDs =
        journalCopies[1].join(billCopies[1]).on("bankcheckflag", "bankcheckflag")
            .select(new String[]{"id", "billid sourcebillid", "entity"}).finish();
    // The entity must also match the tracker's bill type, so bills of different types with the
    // same id don't cross-link.
    JoinDataSet dapDataSet = journalBillDs.join(dapRelDs).on("sourcebillid", "sourcebillid1")
        .on("entity", "entity1")
        .select(new String[]{"id", "'" + entity + "' entity", "id sourcebillid",
            "voucherid1 voucherid"});
    return dapDataSet.finish();
  }

  /**
   * The tracker columns get the suffix 1 so they don't clash with journal columns of the same name
   * in the joins.
   */
  private DataSet getDapRelDs(QFilter dapFilter) {
    return QueryServiceHelper.queryDataSet(getClass().getName(), "ai_daptracker",
        "billtype entity1,sourcebillid sourcebillid1, voucherid voucherid1",
        dapFilter.toArray(), null,
        -1);
  }

  private DataSet getEmptyDataSet() {
    return DataSetHelper.createEmptyDataSet(RESULT_FIELD_NAMES, RESULT_DATA_TYPES);
  }

  /**
   * Takes the value of the first organisation that maps to a known type, so iteration order of
   * orgIds decides. An organisation with no value counts as "1" and gives VCH at once. An unknown
   * value such as "7" moves on to the next organisation, and if no organisation matches, the
   * result is VCH.
   */
  private RelationTypeEnum getRelationType(Set<Long> orgIds){
    RelationTypeEnum relationType = null;

    Map<String,Object> orgValMap = SystemParameterHelper.getSystemParamsByOrgIds(new ArrayList<>(orgIds), "cs105");

    for (Long bizOrg : orgIds) {
      Object cs105 = orgValMap.get(""+bizOrg);
      String type = cs105 == null? "1": cs105.toString();
      switch (type) {
        case "0": relationType = RelationTypeEnum.DAP;break;
        case "1": relationType = RelationTypeEnum.VCH;break;
        case "2": relationType = RelationTypeEnum.HAND;break;
        case "3": relationType = RelationTypeEnum.MIX;break;
        case "4": relationType = RelationTypeEnum.MIX_TRANS;break;
        default:break;
      }
      if (relationType != null) {
        break;
      }
    }
    if (relationType == null) {
      relationType = RelationTypeEnum.VCH;
    }

    return relationType;
  }


  /**
   * The match ignores case, so "CAS_BANKJOURNAL" is also accepted.
   */
  private boolean isCAS(String entity){
    return "cas_bankjournal".equalsIgnoreCase(entity) || "cas_cashjournal".equalsIgnoreCase(entity);
  }

  /**
   * Picks the field that holds the bank check flag for each bill type. Types not listed use the
   * entry field bankcheckentity.ebankcheckflag.
   */
  private String getBankCheckFlagField(String billType){
    String  bankCheckFlagField;
    // 转账单特殊处理
    if ("fca_transupbill".equals(billType) || "fca_transdownbill".equals(billType)) {
      bankCheckFlagField = "entrys.bankcheckflag";
    } else if ("ifm_transhandlebill".equals(billType)) {
      bankCheckFlagField = "beibankcheckflag";
    } else if ("cas_exchangebill_buy".equals(billType)) {
      bankCheckFlagField = "buybankcheckflag";
    } else if ("cas_exchangebill_sell".equals(billType)) {
      bankCheckFlagField = "sellingbankcheckflag";
    } else {
      bankCheckFlagField = "bankcheckentity.ebankcheckflag";
    }
    return bankCheckFlagField;
  }


  private Set<String> getCacheIds(DataSet dataSet){
    // The timeout comes from extended configuration and defaults to "3600". A non-numeric setting
    // makes Long.parseLong throw NumberFormatException.
    String timeoutStr = ExtendConfigHelper.getOrDefaultValue("fi.cas.reconciliation.cache.dataset.timeout","3600");
    String cacheId = DataSetHelper.getDataSetCacheId(dataSet, Long.parseLong(timeoutStr));
    return  Collections.singleton(cacheId);
  }

}
