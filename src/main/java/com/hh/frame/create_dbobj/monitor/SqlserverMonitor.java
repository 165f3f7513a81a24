/*
 * Supplies the SQL Server side of the session monitor: fixed column maps whose keys match the
 * aliases in its queries, running requests from sys.dm_exec_requests, object locks from
 * sys.dm_tran_locks, and KILL for selected sessions. The isHistory flag changes neither the
 * columns nor the data. Query failures are only printed, so the caller then gets an empty list.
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

/**
 * @description Sqlserver会话管理实现类
 */
public class SqlserverMonitor extends AbsDbMonitor {
    @Override
    public LinkedHashMap<String, String> getColumns(boolean isHistory) {
        // Keys equal the aliases in getData's query, and LinkedHashMap keeps this insertion order
        // as the column order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sid", "sid");
        map.put("destdatabase", "destdatabase");
        map.put("status", "status");
        map.put("time", "time");
        map.put("command", "command");
        map.put("runsql", "runsql");
        return map;
    }

    @Override
    public LinkedHashMap<String, String> getLockColumns() {
        // Keys are the result-map keys produced by getLockData's aliases, kept in insertion order.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sid", "sid");
        map.put("lock_database", "database");
        map.put("lock_table", "ttable");
        map.put("request_type", "requestType");
        map.put("request_status", "requestStatus");
        map.put("resource_type", "resourceType");
        return map;
    }

    @Override
    public List<Map<String, String>> getData(Connection conn, JdbcBean jdbcBean, boolean isHistory) {
        List<Map<String, String>> retLists = new ArrayList<>();
        try {
            // CROSS APPLY on sys.dm_exec_sql_text pairs each running request with its statement
            // text. Rows come in descending CPU time, so the heaviest request is first.
            retLists = SqlQueryUtil.selectStrMapList(conn,
                    " select  \n" +
                            "  session_id sid,\n" +
                            "  start_time AS time,\n" +
                            "  status,\n" +
                            "  command,\n" +
                            "  dest.text runsql,\n" +
                            "  DB_NAME(database_id) AS destdatabase\n" +
                            "  FROM sys.dm_exec_requests AS der\n" +
                            "  CROSS APPLY\n" +
                            "  sys.dm_exec_sql_text(der.sql_handle) AS dest\n" +
                            "  WHERE 1=1\n " +
                            "  ORDER BY cpu_time DESC");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retLists;
    }

    @Override
    public List<Map<String, String>> getLockData(Connection conn) {
        List<Map<String, String>> retLists = new ArrayList<>();
        try {
            // Only object-level locks are listed, so OBJECT_NAME can resolve the locked table from
            // the associated entity id in the lock's own database.
            retLists = SqlQueryUtil.selectStrMapList(conn, "   \n" +
                    "SELECT\n" +
                    "request_session_id sid,\n" +
                    "OBJECT_NAME(resource_associated_entity_id, resource_database_id) lock_table,\n" +
                    "DB_NAME(resource_database_id) lock_database,\n" +
                    "request_mode ,\n" +
                    "request_type ,\n" +
                    "resource_type ,\n" +
                    "request_status \n" +
                    "FROM\n" +
                    "sys.dm_tran_locks\n" +
                    "WHERE\n" +
                    "resource_type = 'OBJECT'\n" +
                    "ORDER BY request_session_id asc");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return retLists;
    }

    @Override
    public void endProcess(Connection conn, List<HTabRowBean> rowBeans) throws SQLException {
        // Each selected row gets one KILL. A failure propagates and stops the loop, so rows before
        // it are already killed.
        for (HTabRowBean rowBean : rowBeans) {
            // KILL takes the numeric session id, which comes from the sid column of the row as
            // first loaded.
            SqlExeUtil.executeUpdate(conn, "kill " + rowBean.getOldRow().get("sid"));
        }
    }
}
