/*
 * Monitors a DM database through its V$SESSIONS and V$LOCK views. getData lists sessions,
 * getLockData lists blocked locks with their owning session and object, and endProcess closes the
 * session of each selected row through SP_CLOSE_SESSION using its sess_id. Both queries report any
 * failure as a missing SELECT privilege in a popup and return an empty list.
 */
package com.hh.frame.create_dbobj.monitor;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.swingui.view.tab.HTabRowBean;
import com.hh.frame.swingui.view.util.PopPaneUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DmMonitor extends AbsDbMonitor {
	
	/**获取监控界面的列
	 */
	public LinkedHashMap<String, String> getColumns(boolean isStartTime) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("sess_id", "Sess_id");
		map.put("sql_text", "Sql_text");
		map.put("state", "State");
		map.put("curr_sch", "Curr_sch");
		map.put("user_name", "User_name");
		map.put("trx_id", "Trx_id");
		map.put("clnt_type", "Clnt_type");
		map.put("clnt_host", "Clnt_host");
		map.put("run_status", "Run_status");
		map.put("create_time", "Create_time");
		return map;
	}
	
	/**获取锁监控界面的列
	 */
	public LinkedHashMap<String, String> getLockColumns() {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();

		map.put("sess_id", "Sess_id");
		map.put("trx_id", "Trx_id");
		map.put("ltype", "Ltype");
		map.put("lmode", "Lmode");
		map.put("blocked", "Blocked");
		map.put("object_name", "Object_name");
		map.put("object_type", "Object_type");
		map.put("tid", "Tid");
		map.put("ign_flag", "Ign_flag");
		map.put("hlck_ep", "Hlck_ep");
		return map;
	}
	
	/**查询数据库数据
	 */
	@Override
	public List<Map<String, String>> getData(Connection connection, JdbcBean bean, boolean isShowTime) {
		List<Map<String, String>> retLists = new ArrayList<>();
		try {
			String sql = "select sess_id, sql_text, state, curr_sch, user_name, trx_id, clnt_type, clnt_host, run_status, create_time from v$sessions order by sess_id;";
			retLists = SqlQueryUtil.selectStrMapList(connection, sql);
		} catch (SQLException e) {
			e.printStackTrace();
			// Any SQLException, whatever its cause, is shown as a missing-privilege message for
			// V$SESSION and V$LOCK.
			PopPaneUtil.error("权限不足, 请设置用户V$SESSION、V$LOCK的SELECT权限！");
		}
		return retLists;
	}
	
	/**查询长事务数据
	 */
	@Override
	public List<Map<String, String>> getLockData(Connection connection){
		List<Map<String, String>> retLists = new ArrayList<>();
		try {
			// The inner join condition a.blocked = 1 keeps only blocked locks whose tid matches a
			// session's trx_id. The left join keeps locks with no matching object, so those rows
			// have no object name or type.
			String sql = "select s.sess_id, a.trx_id, a.ltype, a.lmode, a.blocked, b.object_name, b.object_type, a.tid, a.ign_flag, a.hlck_ep"
					+ "\n  from v$lock a"
					+ "\n  left join all_objects b on a.table_id = b.object_id"
					+ "\n  inner join v$sessions s on a.tid = s.trx_id and a.blocked = 1"
					+ "\n  order by a.trx_id";
			retLists = SqlQueryUtil.selectStrMapList(connection, sql);
		} catch (SQLException e) {
			e.printStackTrace();
			PopPaneUtil.error("权限不足, 请设置用户V$SESSION、V$LOCK的SELECT权限！");
		}
		return retLists;
	}
	
	@Override
	public void endProcess(Connection connection, List<HTabRowBean> lists) throws SQLException {
		for(HTabRowBean rowBean : lists) {
			Map<String, String> map = rowBean.getOldRow();
			// The session id is quoted into the call text, and the loop stops at the first failing
			// close.
			SqlExeUtil.executeUpdate(connection, 
					" SP_CLOSE_SESSION('" + map.get("sess_id") + "')");
		}
	}
}
