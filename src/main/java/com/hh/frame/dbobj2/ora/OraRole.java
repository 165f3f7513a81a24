/*
 * Reads Oracle roles from dba_roles and rebuilds a role's CREATE ROLE script. The list and the
 * single lookup share ROLE_SQL, which exposes password_required as auth_type.
 */
package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 角色
 */
public class OraRole {

    private static final String ROLE_SQL = "select role as role_name, password_required as auth_type from dba_roles ";

    private final Connection conn;

    public OraRole(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllRole() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, ROLE_SQL + "order by role");
    }

    public Map<String, String> getRoleProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, ROLE_SQL + "where role = ?", name);
    }

    /**
     * 建角色语句及授予该角色的系统权限和角色
     */
    public String getRoleCreateSql(String name) throws SQLException {
        // Wraps the name in double quotes and doubles any quote inside it, so ab"c becomes
        // "ab""c".
        String quoted = "\"" + name.replace("\"", "\"\"") + "\"";
        StringBuilder sql = new StringBuilder("CREATE ROLE ").append(quoted).append(";");
        // System privileges come back bare and granted roles come back already double-quoted, so
        // lines read GRANT CREATE SESSION TO "R" or GRANT "X" TO "R". Both halves of the union
        // bind the role name.
        for (String priv : SqlQueryUtil.selectOneColumn(conn, "select privilege from dba_sys_privs where grantee = ? "
                + "union all select '\"' || granted_role || '\"' from dba_role_privs where grantee = ?", name, name)) {
            sql.append("\nGRANT ").append(priv).append(" TO ").append(quoted).append(";");
        }
        return sql.toString();
    }
}
