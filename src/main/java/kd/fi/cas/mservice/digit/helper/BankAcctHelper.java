/*
 * Collects the ids of every am_accountbank record whose isvirtual flag is 1 into a new set on each
 * call; the set is empty when no virtual account exists. The DataSet is closed by
 * try-with-resources even if iteration throws.
 */
package kd.fi.cas.mservice.digit.helper;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 银行账户查询帮助类
 */
public class BankAcctHelper {
	/**
	 * 查询虚拟账户(可能有多个)
	 * @return 虚拟账户ID集合
	 */
	public static Set<Object> getVirtAcctIds() {
		// 使用HashSet存储虚拟账户ID，避免重复
		Set<Object> virtAcctIds = new HashSet<>(5);
		try (DataSet ds = QueryServiceHelper.queryDataSet(
				"queryAMAcctbank", "am_accountbank", "id",
				new QFilter[] {new QFilter("isvirtual", "=", "1")}, null
		)) {
			while (ds.hasNext()) {
				Row row = ds.next();
				virtAcctIds.add(row.get("id"));
			}
		}
		return virtAcctIds;
	}
}
