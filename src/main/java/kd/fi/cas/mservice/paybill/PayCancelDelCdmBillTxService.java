/*
 * Deletes payable bills and draft trade bills as one step of an eventually consistent distributed
 * transaction, using the id sets the caller places in the CommonParam. Each id set is first
 * queried against its entity, and only ids that still exist are passed to the "casdel" operation.
 * Payable bills are handled before trade bills, and the method returns an empty response when both
 * steps complete.
 */
package kd.fi.cas.mservice.paybill;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.plugin.ArApConvert.util.EmptyUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.CommonDtxResponse;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.cas.helper.OperateServiceHelper;

/**
 * 删除付款单关联的应付票据和票据交易单
 * 
 * */
public class PayCancelDelCdmBillTxService extends EventualConsistencyService{
	@Override
	public DtxResponse execute(Object param, Object lastReturn) throws Exception {
		CommonParam params =  (CommonParam)param;
		// Both "delCdmPayIds" and "delCdmTransIds" must always be present, even if empty, because
		// isEmpty is called on them with no null check.
		Set<Long> delCdmPayIds = (Set<Long>) params.get("delCdmPayIds");
		if(!delCdmPayIds.isEmpty()) {
			DynamicObjectCollection payablebillQuery = QueryServiceHelper.query("cdm_payablebill", "id",
					new QFilter[] { new QFilter("id", "in", delCdmPayIds.toArray()) });
			if (payablebillQuery != null && !payablebillQuery.isEmpty()) {
				// Only ids found by the query go on to deletion, so ids already removed are
				// dropped. For example, {1, 2, 3} with only 2 stored deletes just 2.
				List<Long> existIds = payablebillQuery.stream().map((e) -> e.getLong("id")).collect(Collectors.toList());
				OperateOption delOp = OperateOption.create();
				String invalidcdm = params.getString("invalidcdm");
				// Any non-empty "invalidcdm" text only switches on a flag variable of the same
				// name; the text itself is not passed on.
				if(EmptyUtils.isNotEmpty(invalidcdm)) {
					delOp.setVariableValue("invalidcdm", "invalidcdm");
				}
				OperateServiceHelper.execOperate("casdel", "cdm_payablebill", existIds.toArray(new Long[0]), delOp);
			}
		}
		Set<Long> delCdmTransIds = (Set<Long>) params.get("delCdmTransIds");
		if(!delCdmTransIds.isEmpty()) {
			//票据交易单删除
			DynamicObjectCollection draftQuery = QueryServiceHelper.query("cdm_drafttradebill", "id",
					new QFilter[] { new QFilter("id", "in", delCdmTransIds.toArray()) });
			if (draftQuery != null && !draftQuery.isEmpty()) {
				List<Long> existIds = draftQuery.stream().map((e) -> e.getLong("id")).collect(Collectors.toList());
				// Trade bills get a default option with no variables, unlike payable bills.
				OperateServiceHelper.execOperate("casdel", "cdm_drafttradebill", existIds.toArray(new Long[0]),OperateOption.create());
			}
		}
		// Exceptions thrown by either delete leave execute before this line, so the empty response
		// is reached only when both steps complete.
		return new CommonDtxResponse();
	}
}
