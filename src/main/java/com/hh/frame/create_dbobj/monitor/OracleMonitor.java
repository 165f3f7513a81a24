/*
 * Monitors an Oracle database through V$SESSION and V$LOCK. getData lists user sessions with a
 * readable command name, getLockData lists one row per lock held by a user session, and endProcess
 * kills each selected session by its sid and serial. Query failures surface as a missing-privilege
 * popup and an empty list.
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

public class OracleMonitor extends AbsDbMonitor {
	

	/**获取监控界面的列
	 */
	public LinkedHashMap<String, String> getColumns(boolean isStartTime) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("sid", "sid");
		map.put("serial", "serial");
		map.put("tuser", "tuser");
		map.put("client", "client");
		map.put("command", "command");
		map.put("logontime", "logontime");
		map.put("status", "status");
		map.put("event", "event");
		return map;
	}
	
	/**获取锁监控界面的列
	 */
	public LinkedHashMap<String, String> getLockColumns() {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("sid", "sid");
		map.put("serial", "serial");
		map.put("tuser", "tuser");
		map.put("schema", "schema");
		map.put("osuser", "osuser");
		map.put("client", "client");
		map.put("terminal", "terminal");
		map.put("logontime", "logontime");
		map.put("locktype", "locktype");
		return map;
	}
	
	/**查询数据库数据
	 */
	@Override
	public List<Map<String, String>> getData(Connection connection, JdbcBean bean,boolean isShowTime) {
		List<Map<String, String>> retLists = new ArrayList<>();
		try {
			// Joining AUDIT_ACTIONS on ACTION = COMMAND turns the numeric command code into its
			// name. USERNAME IS NOT NULL leaves out sessions without a user name.
			String sql = "SELECT S.SID, S.SERIAL# Serial, S.USERNAME tuser, "
					+ "S.MACHINE client, A.NAME Command, S.logon_time logontime, "
					+ "S.STATUS, S.EVENT FROM V$SESSION S, AUDIT_ACTIONS A "
					+ "WHERE S.USERNAME IS NOT NULL AND "
					+ "A.ACTION = S.COMMAND "
					+ "ORDER BY S.SID";
			retLists = SqlQueryUtil.selectStrMapList(connection, sql);
		} catch (SQLException e) {
			e.printStackTrace();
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
			// A session holding three locks appears in three rows, one per lock, since v$lock is
			// joined without grouping.
			String sql = "select s.sid sid, s.serial# Serial, s.username tuser,"
					+ " s.schemaname schema, s.osuser osuser, s.machine client,"
					+ " s.terminal, s.logon_time logontime, l.type locktype"
					+ " from v$session s, v$lock l"
					+ " where s.sid = l.sid and s.username is not null order by sid";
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
			// Oracle needs both values, so for sid 12 and serial 345 the text becomes '12,345'.
			// immediate ends the session without waiting, and the loop stops at the first failing
			// kill.
			SqlExeUtil.executeUpdate(connection, 
					"alter system kill session '" + map.get("sid") + "," + map.get("serial") + "' immediate");
		}
	}
}
