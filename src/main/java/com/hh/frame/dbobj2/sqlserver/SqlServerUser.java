/*
 * Lists SQL Server logins from master.sys.syslogins and reads one login's details from
 * sys.server_principals; both results use the aliases user_name and database_name.
 */
package com.hh.frame.dbobj2.sqlserver;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 服务器登录名
 */
public class SqlServerUser {

    private final Connection conn;

    public SqlServerUser(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllUser() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, "select name as user_name, dbname as database_name, status, language "
                + "from master.sys.syslogins order by name");
    }

    public Map<String, String> getProp(String name) throws SQLException {
        // No principal-type filter applies here, so any server principal with the given name
        // matches.
        return SqlQueryUtil.selectOneStrMap(conn, "select p.principal_id as id, p.name as user_name, p.type_desc as user_type, "
                + "p.default_database_name as database_name, p.default_language_name as language, p.is_disabled, "
                + "p.create_date as create_time, p.modify_date as alter_time from sys.server_principals p where p.name = ?", name);
    }
}
