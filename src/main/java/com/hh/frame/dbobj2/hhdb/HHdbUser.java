/*
 * Reads roles from the catalog with one shared query. getAllUser keeps only roles that can log in,
 * sorted by name, while getProp looks up one role by name without that filter.
 */
package com.hh.frame.dbobj2.hhdb;

import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.sql;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 登录用户（可登录的角色）
 */
public class HHdbUser {

    /**
     * member_of is a comma-separated list of the roles this role belongs to, or null when there
     * are none; time is the role's valid-until value; the text ends with a space so a where clause
     * can follow.
     */
    private static final String USER_SQL = "select r.oid, r.rolname as username, r.rolsuper as is_superuser, r.rolvaliduntil as time, "
            + "r.rolcanlogin as can_login, r.rolcreatedb as create_db, r.rolcreaterole as create_role, r.rolconnlimit as conn_limit, "
            + "(select string_agg(g.rolname, ',') from {p}_auth_members m join {p}_roles g on g.oid = m.roleid "
            + "where m.member = r.oid) as member_of, shobj_description(r.oid, '{p}_authid') as comment from {p}_roles r ";

    private final Connection conn;

    private final HHdbPgsqlPrefixEnum prefix;

    public HHdbUser(Connection conn, HHdbPgsqlPrefixEnum prefix) {
        this.conn = conn;
        this.prefix = prefix;
    }

    public List<Map<String, String>> getAllUser() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, sql(USER_SQL + "where r.rolcanlogin order by r.rolname", prefix));
    }

    public Map<String, String> getProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, sql(USER_SQL + "where r.rolname = ?", prefix), name);
    }
}
