/*
 * Lists the roles in one tree group by using one column of the {p}_roles view as the whole WHERE
 * condition.
 */
package com.hh.frame.dbobj2.hhdb;

import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.sql;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 角色：超级角色、可建库的角色、可管理角色的角色、不能登录的角色
 */
public class HHdbRole {

    private final Connection conn;

    private final HHdbPgsqlPrefixEnum prefix;

    public HHdbRole(Connection conn, HHdbPgsqlPrefixEnum prefix) {
        this.conn = conn;
        this.prefix = prefix;
    }

    /**
     * 某一组的角色
     *
     * @param type SUPER_ROLE_GROUP、DATABASE_ROLE_GROUP、AUTHORIZER_ROLE_GROUP 或 DISABLE_ROLE_GROUP
     */
    public List<Map<String, String>> getUserTypeList(TreeMrType type) throws SQLException {
        String where;
        // Each named group maps to one role flag. DISABLE_ROLE_GROUP and any other type fall to
        // roles that cannot log in.
        switch (type) {
            case SUPER_ROLE_GROUP:
                where = "rolsuper";
                break;
            case DATABASE_ROLE_GROUP:
                where = "rolcreatedb";
                break;
            case AUTHORIZER_ROLE_GROUP:
                where = "rolcreaterole";
                break;
            default:
                where = "not rolcanlogin";
        }
        // Each result row is an id and name pair, sorted by role name.
        return SqlQueryUtil.selectStrMapList(conn, sql("select oid as id, rolname as name from {p}_roles where " + where
                + " order by rolname", prefix));
    }
}
