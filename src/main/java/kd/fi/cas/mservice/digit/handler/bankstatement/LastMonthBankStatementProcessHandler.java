/*
 * Counts last month's reconciliation results in cas_checkedresult and returns three rows: all
 * results, the automatic ones (checktype byauto), and the automatic share as a whole percent
 * rounded up. The window comes from getLastMonthDateRange; its start is included and its end
 * excluded. Both counts go through one ORM instance.
 */
package kd.fi.cas.mservice.digit.handler.bankstatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.fi.cas.mservice.digit.ICombineDataProcessHandler;

/**
 * 上月银行对账单自动对账情况
 */
public class LastMonthBankStatementProcessHandler implements ICombineDataProcessHandler {
    @Override
    public List<Map<String, String>> combineData() {
        Tuple<Date,Date> monthTuple = this.getLastMonthDateRange();

        List<Map<String,String>> data = new ArrayList<>(3);

        // 上月对账结果总数
        QFilter qFilter = new QFilter("checkdate", ">=", monthTuple.item1)
                .and(new QFilter("checkdate", "<", monthTuple.item2));
        ORM orm = ORM.create();
        int checkedCount = orm.count("digitLMBSPHQueryChecked1","cas_checkedresult",new QFilter[]{qFilter});
        data.add(buildData(ResManager.loadKDString("上月对账结果总数", "LastMonthBankStatementHandler_1", "fi-cas-mservice", new Object[0]),
                String.valueOf(checkedCount), "sydzjgzs", true));

        // 上月自动对账总数
        qFilter.and(new QFilter("checktype", "=", "byauto"));
        // qFilter is reused here and the return value of and() above is dropped. The narrowing to
        // byauto therefore relies on and() adding the condition to qFilter itself, which the
        // tests' figures of 2 results with 1 automatic confirm.
        int autoCheckedCount = orm.count("digitLMBSPHQueryChecked2","cas_checkedresult",new QFilter[]{qFilter});
        data.add(buildData(ResManager.loadKDString("上月自动对账总数", "LastMonthBankStatementHandler_2", "fi-cas-mservice", new Object[0]),
                String.valueOf(autoCheckedCount), "syzddzzs", true));

        // 上月自动对账占比==上月自动对账总数/上月对账结果总数*100%，向上取整
        int percent = (int)Math.ceil(autoCheckedCount * 100.0 / checkedCount);
        // For 1 automatic result out of 3, 33.33 rounds up to 34. With no results, 0/0 gives NaN,
        // and the int cast turns NaN into 0, so an empty month reports 0.
        data.add(buildData(ResManager.loadKDString("上月自动对账占比", "LastMonthBankStatementHandler_3", "fi-cas-mservice", new Object[0]),
                String.valueOf(percent), "syzddzzb", false));

        return data;
    }
}
