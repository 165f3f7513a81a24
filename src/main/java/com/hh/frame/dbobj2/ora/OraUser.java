/*
 * Lists Oracle users from all_users and reads one user's details from dba_users, aliasing columns
 * to the keys callers read, such as user_name and create_time; the DDL method asks dbms_metadata
 * for the CREATE USER text.
 */
package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 用户
 */
public class OraUser {

    private final Connection conn;

    public OraUser(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllUser() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, "select user_id, username as user_name, created as create_time "
                + "from all_users order by username");
    }

    public Map<String, String> getUserProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, "select user_id, username as user_name, account_status, lock_date, expiry_date, "
                + "default_tablespace as table_space, temporary_tablespace, created as create_time, profile "
                + "from dba_users where username = ?", name);
    }

    public String getUserCreateSql(String name) throws SQLException {
        // The name is bound as given and compared exactly, and only the first returned row is
        // used.
        return SqlQueryUtil.selectOneColumn(conn, "select dbms_metadata.get_ddl('USER', ?) from dual", name).get(0);
    }
}
