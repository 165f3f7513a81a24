/*
 * Lists and looks up server-level roles in sys.server_principals, filtered to type R; both queries
 * share one select.
 */
package com.hh.frame.dbobj2.sqlserver;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 服务器角色
 */
public class SqlServerRole {

    private static final String ROLE_SQL = "select principal_id as id, name as role_name, is_disabled, create_date as create_time, "
            + "modify_date as alter_time from sys.server_principals where type = 'R' ";

    private final Connection conn;

    public SqlServerRole(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllRole() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, ROLE_SQL + "order by name");
    }

    public Map<String, String> getProp(String name) throws SQLException {
        // ROLE_SQL already has a where clause and a trailing space, so the name filter is appended
        // with "and".
        return SqlQueryUtil.selectOneStrMap(conn, ROLE_SQL + "and name = ?", name);
    }
}
