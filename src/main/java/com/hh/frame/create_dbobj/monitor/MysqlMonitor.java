/*
 * Monitors a MySQL server. getData reads SHOW PROCESSLIST, getLockData reads InnoDB lock rows from
 * a table chosen by the server's major version, and endProcess issues kill with the id value of
 * each selected row.
 */
package com.hh.frame.create_dbobj.monitor;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;
import com.hh.frame.swingui.view.tab.HTabRowBean;
import com.hh.frame.swingui.view.util.PopPaneUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MysqlMonitor extends AbsDbMonitor {
	
	/**获取监控界面的列
	 */
	public LinkedHashMap<String, String> getColumns(boolean isStartTime) {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		// Keys follow the column names of SHOW PROCESSLIST; isStartTime has no effect.
		map.put("id", "id");
		map.put("user", "user");
		map.put("host", "host");
		map.put("db", "database");
		map.put("command", "command");
		map.put("time", "time");
		map.put("state", "state");
		map.put("info", "info");
		return map;
	}
	
	/**获取锁监控界面的列
	 */
	public LinkedHashMap<String, String> getLockColumns() {
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("id", "id");
		map.put("lock_mode", "schema");
		map.put("lock_type", "locktype");
		map.put("lock_table", "ttable");
		map.put("lock_index", "tindex");
		map.put("lock_space", "tspace");
		map.put("lock_data", "info");
		return map;
	}
	
	/**查询数据库数据
	 */
	@Override
	public List<Map<String, String>> getData(Connection connection, JdbcBean bean, boolean isShowTime) {
		List<Map<String, String>> retMaps = new ArrayList<>();
		try {
			String sql = "show processlist;";
			retMaps = SqlQueryUtil.selectStrMapList(connection, sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retMaps;
	}
	
	/**查询长事务数据
	 */
	@Override
	public List<Map<String, String>> getLockData(Connection connection){
		List<Map<String, String>> retLists = new ArrayList<>();
		try {
			VersionBean versionBean = VersionUtil.getDbVersion(connection);
			// Major version 5 reads information_schema.innodb_locks and anything above 5 reads
			// performance_schema.data_locks. A lower major version runs no lock query and returns
			// an empty list.
			if(versionBean.getBigVer() == 5) {
				// The aliases are the row keys of getLockColumns.
				String sql = "select \n lock_id id,\n lock_mode lock_mode,"
						+ "\n lock_type lock_type,"
						+ "\n lock_table lock_table,"
						+ "\n lock_index lock_index,"
						+ "\n lock_space lock_space,"
						+ "\n lock_data lock_data\n"
						+ "from information_schema.innodb_locks";
				retLists = SqlQueryUtil.selectStrMapList(connection, sql);
			}else if(versionBean.getBigVer() > 5) {
				// data_locks has no space column, so lock_space is selected as an empty string to
				// keep the same keys as the version 5 query.
				String sql = "select \n ENGINE_LOCK_ID id,\n lock_mode lock_mode,"
						+ "\n lock_type lock_type,"
						+ "\n object_name lock_table,"
						+ "\n index_name lock_index,"
						+ "\n '' lock_space,"
						+ "\n lock_data lock_data\n"
						+ "from performance_schema.data_locks";
				retLists = SqlQueryUtil.selectStrMapList(connection, sql);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed lock query is shown in a popup, and the list returned is empty.
			PopPaneUtil.error(e);
		}
		return retLists;
	}
	
	@Override
	public void endProcess(Connection connection, List<HTabRowBean> lists) throws SQLException {
		for(HTabRowBean rowBean : lists) {
			// The id is appended unquoted after kill, and an SQLException stops the loop before
			// later rows.
			SqlExeUtil.executeUpdate(connection, 
					"kill " + rowBean.getOldRow().get("id"));
		}
	}
}
