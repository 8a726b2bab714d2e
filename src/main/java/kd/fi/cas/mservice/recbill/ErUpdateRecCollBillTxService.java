/*
 * Rewrites source-link fields on receipt bill entries from plain maps supplied as one step of an
 * eventually consistent transaction. Each map in "recInfoList" becomes a fresh cas_recbill object
 * that holds its id and an entry collection rebuilt from the map's "entry" list. All bills are
 * collected first and written with a single batched update at the end.
 */
package kd.fi.cas.mservice.recbill;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.cas.util.EmptyUtil;

import org.apache.commons.lang3.StringUtils;

public class ErUpdateRecCollBillTxService extends EventualConsistencyService {

  private static final Log logger = LogFactory.getLog(ErUpdateRecCollBillTxService.class);

  @Override
  public DtxResponse execute(Object param, Object lastReturn) throws Exception {
    CommonParam params =  (CommonParam)param;
    // Each map must hold "id" and a non-null "entry" list. Each entry map supplies "entryId",
    // "e_sourcebillid", "e_sourcebillentryid", "e_corebillno" and "e_corebilltype".
    List<Map<String,Object>> recInfoList = (List<Map<String,Object>>) params.get("recInfoList");
    logger.info("start ErUpdateRecCollBillTxService: " + (recInfoList == null ? 0 : recInfoList.size()));
    // When the list is null or empty, nothing is built or saved.
    if (EmptyUtil.isNoEmpty(recInfoList)) {
      MainEntityType recBillType = EntityMetadataCache.getDataEntityType("cas_recbill");
      // Takes the entry item type from the bill's "entry" collection property, so the built
      // entries match the bill's metadata.
      DynamicObjectType entryType = ((DynamicCollectionProperty)recBillType.getProperty("entry")).getDynamicCollectionItemPropertyType();
      List<DynamicObject> updateRecBills = new ArrayList<>(recInfoList.size());
      for (Map<String,Object> recInfo : recInfoList) {
        DynamicObject recBill = new DynamicObject(recBillType);
        recBill.set("id", recInfo.get("id"));
        List<Map<String,Object>> entrys = (List<Map<String, Object>>) recInfo.get("entry");
        // Creating the collection with recBill as its parent ties the new entries to that bill.
        DynamicObjectCollection entryList = new DynamicObjectCollection(entryType,recBill);
        recBill.set("entry", entryList);
        for (Map<String,Object> entryMap : entrys) {
          DynamicObject entry = new DynamicObject(entryType);
          entry.set("id", entryMap.get("entryId"));
          entry.set("e_sourcebillid", entryMap.get("e_sourcebillid"));
          entry.set("e_sourcebillentryid", entryMap.get("e_sourcebillentryid"));
          // A null or empty core bill number becomes a single space, so "" is stored as " ". The
          // core bill type on the next line gets the same treatment.
          entry.set("e_corebillno", StringUtils.defaultIfEmpty((String) entryMap.get("e_corebillno")," "));
          entry.set("e_corebilltype",
              StringUtils.defaultIfEmpty((String)entryMap.get("e_corebilltype")," "));
          entryList.add(entry);
        }
        updateRecBills.add(recBill);
      }
      // A single update call writes every bill, so bills are not saved one at a time inside the
      // loop.
      SaveServiceHelper.update(updateRecBills.toArray(new DynamicObject[0]));
    }
    return null;
  }
}
