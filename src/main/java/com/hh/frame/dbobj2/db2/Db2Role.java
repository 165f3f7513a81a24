/*
 * Reads DB2 roles from syscat.roles, either as a sorted list or as one role by name.
 */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 角色
 */
public class Db2Role {

    /**
     * Keys come from the aliases, for example role_name. The trailing space separates the appended
     * clause.
     */
    private static final String ROLE_SQL = "select roleid as id, rolename as role_name, create_time, remarks as comment from syscat.roles ";

    private final Connection conn;

    public Db2Role(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllRole() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, ROLE_SQL + "order by rolename");
    }

    public Map<String, String> getProp(String name) throws SQLException {
        // Returns an empty map when the role is absent.
        return SqlQueryUtil.selectOneStrMap(conn, ROLE_SQL + "where rolename = ?", name);
    }
}
