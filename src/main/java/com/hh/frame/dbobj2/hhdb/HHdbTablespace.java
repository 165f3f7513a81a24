/*
 * Reads tablespaces from the catalog and rebuilds a CREATE TABLESPACE statement. One shared
 * select, passed through sql with the prefix, serves both the name-ordered list of all tablespaces
 * and the lookup of one by name, so both return the same keys.
 */
package com.hh.frame.dbobj2.hhdb;

import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.literal;
import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.quote;
import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.sql;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 表空间
 */
public class HHdbTablespace {

    /**
     * Ends with a space so either an order by or a where clause can follow; size is the
     * human-readable text from size_pretty.
     */
    private static final String SPACE_SQL = "select oid as id, spcname as tablespace_name, {p}_get_userbyid(spcowner) as owner, "
            + "shobj_description(oid, '{p}_tablespace') as description, {p}_size_pretty({p}_tablespace_size(oid)) as size, "
            + "{p}_tablespace_location(oid) as tbs_local from {p}_tablespace ";

    private final Connection conn;

    private final HHdbPgsqlPrefixEnum prefix;

    public HHdbTablespace(Connection conn, HHdbPgsqlPrefixEnum prefix) {
        this.conn = conn;
        this.prefix = prefix;
    }

    public List<Map<String, String>> getAllTableSpace() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, sql(SPACE_SQL + "order by spcname", prefix));
    }

    public Map<String, String> getProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, sql(SPACE_SQL + "where spcname = ?", prefix), name);
    }

    /**
     * 系统自带的表空间没有位置
     */
    public String getCreateSql(String name) throws SQLException {
        // Owner and location come from getProp; defaultString turns a null location into an empty
        // string before it reaches literal, so a tablespace with no location still gets a LOCATION
        // clause.
        Map<String, String> prop = getProp(name);
        String sql = "CREATE TABLESPACE " + quote(name) + " OWNER " + quote(prop.get("owner"))
                + " LOCATION " + literal(StringUtils.defaultString(prop.get("tbs_local"))) + ";";
        if (StringUtils.isNotEmpty(prop.get("description"))) {
            sql += "\nCOMMENT ON TABLESPACE " + quote(name) + " IS " + literal(prop.get("description")) + ";";
        }
        return sql;
    }
}
