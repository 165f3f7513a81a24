/*
 * Monitors a DB2 database through the SYSIBMADM administrative views. getData lists connected
 * applications, getLockData lists locks held, and endProcess forces off the application behind
 * each selected row by its agent_id. Query aliases match the keys of getColumns and getLockColumns
 * so rows line up with the table columns.
 */
package com.hh.frame.create_dbobj.monitor;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.swingui.view.tab.HTabRowBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Db2Monitor extends AbsDbMonitor {
	
	/**获取监控界面的列
	 */
	public LinkedHashMap<String, String> getColumns(boolean isStartTime) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("agent_id", "agent_id");
		map.put("database", "database");
		map.put("user", "user");
		map.put("status", "status");
		map.put("client", "client");
		map.put("time", "time");
		return map;
	}
	
	/**获取锁监控界面的列
	 */
	public LinkedHashMap<String, String> getLockColumns() {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("agent_id", "agent_id");
		map.put("locktype", "locktype");
		map.put("ttable", "ttable");
		// The key keeps the query's unaliased column name tabschema, while the value is schema.
		map.put("tabschema", "schema");
		map.put("tspace", "tspace");
		map.put("time", "time");
		return map;
	}
	
	/**查询数据库数据
	 */
	@Override
	public List<Map<String, String>> getData(Connection connection, JdbcBean bean, boolean isShowTime) {
		List<Map<String, String>> retLists = new ArrayList<>();
		try {
			String sql = "select agent_id, db_name database, authid as user, appl_status status,client_nname client, snapshot_timestamp time from sysibmadm.applications order by agent_id";
			retLists = SqlQueryUtil.selectStrMapList(connection, sql);
		} catch (SQLException e) {
			// A failed query is only printed, so the caller receives an empty list, not an
			// exception.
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
			// The query also returns database, user, lock_name, lock_mode and status, which have
			// no key in getLockColumns.
			String sql = "select db_name database,agent_id,authid as user,tbsp_name tspace, "
					+ "tabschema, tabname ttable,lock_object_type locktype,"
					+ "lock_name lock_name,lock_mode,lock_status status,snapshot_timestamp time "
					+ "from sysibmadm.locks_held order by agent_id";
			retLists = SqlQueryUtil.selectStrMapList(connection, sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retLists;
	}
	
	@Override
	public void endProcess(Connection connection, List<HTabRowBean> lists) throws SQLException {
		for(HTabRowBean rowBean : lists) {
			// Each row runs its own ADMIN_CMD call, and an SQLException stops the loop, leaving
			// later rows untouched.
			SqlExeUtil.executeUpdate(connection, 
					"CALL SYSPROC.ADMIN_CMD('force application (" + rowBean.getOldRow().get("agent_id") + ")')");
		}
	}
}
