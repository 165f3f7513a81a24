/*
 * Monitors an HHDB database through its hh_stat_activity, hh_locks and hh_stat_database views.
 * getColumns and getData share the isStartTime flag, so both must get the same value. With true,
 * they list every session with its query start time; with false, only non-idle queries running
 * longer than a second, with their elapsed time. getLockData lists sessions holding table locks,
 * endProcess terminates backends by pid, and the five statistics getters return SQL text for the
 * caller to run.
 */
package com.hh.frame.create_dbobj.monitor;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.swingui.view.tab.HTabRowBean;
import com.hh.frame.swingui.view.util.PopPaneUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HHdbMonitor extends AbsDbMonitor {
	
	/**获取监控界面的列
	 */
	public LinkedHashMap<String, String> getColumns(boolean isStartTime) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("pid", "pid");
		map.put("client", "client");
		map.put("destdatabase", "destdatabase");
		map.put("status", "status");
		// The fifth column switches with the flag to match what getData returns for the same
		// value: querystarttime for true, querytime for false.
		if(isStartTime) {
			map.put("querystarttime", "querystarttime");
		}else {
			map.put("querytime", "querytime");
		}
		map.put("runsql", "runsql");
		return map;
	}
	
	/**获取锁监控界面的列
	 */
	public LinkedHashMap<String, String> getLockColumns() {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("pid", "pid");
		map.put("database", "database");
		map.put("user", "user");
		map.put("client", "client");
		map.put("locktype", "locktype");
		// This key holds the lock mode, since getLockData aliases a.mode as schema.
		map.put("schema", "schema");
		map.put("querystarttime", "querystarttime");
		map.put("runsql", "runsql");
		return map;
	}
	
	/**查询数据库数据
	 */
	@Override
	public List<Map<String, String>> getData(Connection connection, JdbcBean bean, boolean isStartTime) {
		List<Map<String, String>> retLists = new ArrayList<>();
		try {
			// Sessions with a null datname are dropped in both branches; this one sorts the newest
			// query first.
			if(isStartTime) {
				String sql = "select pid ,client_addr client,datname destDatabase,state status"
						+ ",query_start queryStartTime,query runSql from hh_stat_activity "
						+ "where datname is not null order by query_start desc";
				retLists = SqlQueryUtil.selectStrMapList(connection, sql);
			}else {
				// For example, a query started 0.5 seconds ago is left out, and so is an idle
				// session. A query started 3 seconds ago and still running appears with a
				// queryTime of about 3 seconds.
				String sql = "select pid ,client_addr client,datname destDatabase,state status"
						+ ",now() - hh_stat_activity.query_start as queryTime,query runSql from hh_stat_activity "
						+ "where datname is not null and query <> ' '::text "
						+ " and now() - hh_stat_activity.query_start > interval '1 second' and state <> 'idle';";
				retLists = SqlQueryUtil.selectStrMapList(connection, sql);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retLists;
	}
	
	/**查询长事务数据
	 */
	@Override
	public List<Map<String, String>> getLockData(Connection connection){
		List<Map<String, String>> retLists = new ArrayList<>();
		try {
			// The inner join to hh_class keeps only locks on relations. distinct folds repeated
			// rows with the same pid, lock type and mode into one.
			String sql = "select distinct c.pid ,c.datname as database,c.usename as user,c.client_addr client,a.locktype"
					+ ",a.mode as schema,c.query_start queryStartTime,c.query runSql from hh_locks a " 
					+" join hh_class b on a.relation = b.oid " 
					+" left join hh_stat_activity c on a.pid = c.pid;";
			retLists = SqlQueryUtil.selectStrMapList(connection, sql);
		} catch (SQLException e) {
			e.printStackTrace();
			PopPaneUtil.error(e);
		}
		return retLists;
	}
	
	@Override
	public void endProcess(Connection connection, List<HTabRowBean> lists) throws SQLException {
		for(HTabRowBean rowBean : lists) {
			Map<String, String> map = rowBean.getOldRow();
			// The terminate function is called through a select with the pid quoted into the text,
			// and the first failure stops the loop.
			SqlQueryUtil.select(connection, "select hh_terminate_backend('" + map.get("pid") + "')");
		}
	}
	
	@Override
	public String getQuerySessionSql() {
		// Counts only sessions in the database named hhdb, whatever database the connection uses,
		// and returns one row with total, active and idle.
		return "SELECT (SELECT count(*) FROM hh_stat_activity WHERE datname = 'hhdb') as total,"
				+ "(SELECT count(*) FROM hh_stat_activity WHERE state = 'active' AND datname = 'hhdb') as active,"
				+ "(SELECT count(*) FROM hh_stat_activity WHERE state = 'idle' AND datname = 'hhdb') as idle;";
	}
	
	@Override
	public String getQueryTransactionSql() {
		// transactions is the sum of commits and rollbacks; for example, 90 commits and 10
		// rollbacks give 100.
		return "SELECT (SELECT sum(xact_commit) + sum(xact_rollback) FROM hh_stat_database WHERE datname = 'hhdb') AS transactions,"
				+ "(SELECT sum(xact_commit) FROM hh_stat_database WHERE datname ='hhdb') AS commits ,"
				+ "(SELECT sum(xact_rollback) FROM hh_stat_database WHERE datname ='hhdb') rollbacks; ";
	}
	@Override
	public String getQueryWriteSql() {
		return "SELECT (SELECT sum(tup_inserted) FROM hh_stat_database WHERE datname = 'hhdb') AS inserts,"
				+ "(SELECT sum(tup_updated) FROM hh_stat_database WHERE datname = 'hhdb') AS updates,"
				+ "(SELECT sum(tup_deleted) FROM hh_stat_database WHERE datname = 'hhdb') AS deletes; ";
	}
	@Override
	public String getQueryReadSql() {
		return "SELECT (SELECT sum(tup_fetched) FROM hh_stat_database WHERE datname = 'hhdb') AS fetched,"
				+ "(SELECT sum(tup_returned) FROM hh_stat_database WHERE datname = 'hhdb') AS returned; ";
	}
	@Override
	public String getQueryIoSql() {
		return "SELECT (SELECT sum(blks_read) FROM hh_stat_database WHERE datname ='hhdb') AS reads,"
				+ "(SELECT sum(blks_hit) FROM hh_stat_database WHERE datname ='hhdb') AS hits; ";
	}
	
}
