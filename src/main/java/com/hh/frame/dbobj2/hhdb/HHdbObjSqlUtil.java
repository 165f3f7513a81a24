/*
 * Shared helpers for hhdb and PostgreSQL catalog queries. They expand the {p} template, choose the
 * prefix from the connection's database type, look up OIDs by name, and quote identifiers and
 * literals. The OID lookups return the first matching value as text, or null when no row matches.
 */
package com.hh.frame.dbobj2.hhdb;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * hhdb 与 pgsql 系统表查询的公共部分；SQL 中的 {p} 换成前缀（hh_class 或 pg_class）
 */
public class HHdbObjSqlUtil {

    public static String sql(String template, HHdbPgsqlPrefixEnum prefix) {
        // Replaces every {p}, so {p}_class becomes pg_class when the prefix is pg.
        return template.replace("{p}", prefix.name());
    }

    /**
     * 连接对应的前缀：hhdb 为 hh，其余为 pg
     */
    public static HHdbPgsqlPrefixEnum getPrefix(Connection conn) throws SQLException {
        // Only a connection detected as hhdb gets the hh prefix; every other database type gets
        // pg.
        return DriverUtil.getDbType(conn) == DBTypeEnum.hhdb ? HHdbPgsqlPrefixEnum.hh : HHdbPgsqlPrefixEnum.pg;
    }

    public static String getSchemaId(Connection conn, String schemaName, HHdbPgsqlPrefixEnum prefix) throws SQLException {
        return first(SqlQueryUtil.selectOneColumn(conn, sql("select oid from {p}_namespace where nspname = ?", prefix), schemaName));
    }

    public static String getTableOid(Connection conn, String schemaName, String tableName, HHdbPgsqlPrefixEnum prefix) throws SQLException {
        // The kinds string is spliced between the quotes in getRelOid, producing in ('r', 'p',
        // 'v', 'm', 'f'). That matches ordinary and partitioned tables, views, materialized views
        // and foreign tables.
        return getRelOid(conn, schemaName, tableName, prefix, "r', 'p', 'v', 'm', 'f");
    }

    public static String getSequenceOid(Connection conn, String schemaName, String seqName, HHdbPgsqlPrefixEnum prefix) throws SQLException {
        // Only relkind S, sequences, is matched.
        return getRelOid(conn, schemaName, seqName, prefix, "S");
    }

    private static String getRelOid(Connection conn, String schemaName, String name, HHdbPgsqlPrefixEnum prefix, String kinds) throws SQLException {
        return first(SqlQueryUtil.selectOneColumn(conn, sql("select c.oid from {p}_class c join {p}_namespace n on n.oid = c.relnamespace "
                + "where n.nspname = ? and c.relname = ? and c.relkind in ('" + kinds + "')", prefix), schemaName, name));
    }

    private static String first(List<String> list) {
        // Used so the lookups return null instead of throwing when nothing matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 加双引号的名称
     */
    public static String quote(String name) {
        // Doubles embedded double quotes, so a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * 加单引号的字符串常量
     */
    public static String literal(String text) {
        // Doubles embedded single quotes, so it's becomes 'it''s'.
        return "'" + text.replace("'", "''") + "'";
    }
}
