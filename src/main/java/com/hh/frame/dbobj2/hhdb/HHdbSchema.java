/*
 * Reads one schema's properties, builds CREATE SCHEMA with an optional comment, and lists the
 * objects inside the schema by kind. Each listing builds a query template that is expanded with
 * the stored prefix and bound only to the schema name. Tables, views, materialized views and
 * sequences share REL_SQL; routines, types and triggers have their own queries.
 */
package com.hh.frame.dbobj2.hhdb;

import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.literal;
import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.quote;
import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.sql;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 模式：属性、建模式语句和模式下各类对象的列表
 */
public class HHdbSchema {

    /**
     * The first %s is the alias for relname and the second holds extra select columns starting
     * with a comma, or is empty. The template stops before WHERE.
     */
    private static final String REL_SQL = "select c.oid, c.relname as %s, {p}_get_userbyid(c.relowner) as owner, "
            + "obj_description(c.oid, '{p}_class') as comment%s from {p}_class c join {p}_namespace n on n.oid = c.relnamespace ";

    private final Connection conn;

    private final String schemaName;

    private final HHdbPgsqlPrefixEnum prefix;

    public HHdbSchema(Connection conn, String schemaName, HHdbPgsqlPrefixEnum prefix) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.prefix = prefix;
    }

    public Map<String, String> getProp() throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, sql("select oid, nspname as schema_name, {p}_get_userbyid(nspowner) as owner, "
                + "obj_description(oid, '{p}_namespace') as comment from {p}_namespace where nspname = ?", prefix), schemaName);
    }

    public String getCreateSql() throws SQLException {
        Map<String, String> prop = getProp();
        // AUTHORIZATION is always written with the owner, while the comment statement is added
        // only when the comment is non-empty.
        String sql = "CREATE SCHEMA " + quote(schemaName) + " AUTHORIZATION " + quote(prop.get("owner")) + ";";
        if (StringUtils.isNotEmpty(prop.get("comment"))) {
            sql += "\nCOMMENT ON SCHEMA " + quote(schemaName) + " IS " + literal(prop.get("comment")) + ";";
        }
        return sql;
    }

    /**
     * 模式下某类对象的列表，名称列见 {@link HHdbSessionEnum#nameKey}
     */
    public List<Map<String, String>> getChildList(HHdbSessionEnum type) throws SQLException {
        String sql;
        switch (type) {
            case table:
                // type is partitioned for relkind p, partition for a table that is itself a
                // partition, and ordinary otherwise. partition_type maps partstrat r, l and h to
                // range, list and hash, and is null for tables without a partitioned_table row.
                sql = String.format(REL_SQL, "table_name", ", case when c.relkind = 'p' then 'partitioned' "
                        + "when c.relispartition then 'partition' else 'ordinary' end as type, "
                        + "(select case pt.partstrat when 'r' then 'range' when 'l' then 'list' when 'h' then 'hash' end "
                        + "from {p}_partitioned_table pt where pt.partrelid = c.oid) as partition_type")
                        + "where n.nspname = ? and c.relkind in ('r', 'p') order by c.relname";
                break;
            case view:
            case mview:
            case sequence:
                // view maps to relkind v, mview to m and sequence to S, and nameKey supplies the
                // name alias.
                sql = String.format(REL_SQL, type.nameKey, "") + "where n.nspname = ? and c.relkind = '"
                        + (type == HHdbSessionEnum.view ? "v" : type == HHdbSessionEnum.mview ? "m" : "S") + "' order by c.relname";
                break;
            case function:
            case procedure:
                // Below major version 11 no prokind column exists, so both kinds list every
                // non-aggregate routine. From 11 on, prokind f and p separate functions from
                // procedures.
                String kind = VersionUtil.getDbVersion(conn).getBigVer() < 11 ? "not p.proisagg"
                        : type == HHdbSessionEnum.function ? "p.prokind = 'f'" : "p.prokind = 'p'";
                // The identity arguments tell overloaded routines with the same name apart.
                sql = "select p.oid, p.proname as function_name, {p}_get_function_identity_arguments(p.oid) as arguments "
                        + "from {p}_proc p join {p}_namespace n on n.oid = p.pronamespace where n.nspname = ? and " + kind
                        + " order by p.proname";
                break;
            case type:
                // Keeps composite, enum, domain and range types and drops array-category types. Of
                // the composites it keeps only types with typrelid 0 or whose relation has relkind
                // c, so the row types of tables and views are skipped.
                sql = "select t.oid, t.oid as id, t.typname as type_name, case t.typtype when 'c' then 'composite' "
                        + "when 'e' then 'enum' when 'd' then 'domain' when 'r' then 'range' else 'base' end as type "
                        + "from {p}_type t join {p}_namespace n on n.oid = t.typnamespace where n.nspname = ? "
                        + "and t.typtype in ('c', 'e', 'd', 'r') and t.typcategory <> 'A' "
                        + "and (t.typrelid = 0 or (select c.relkind from {p}_class c where c.oid = t.typrelid) = 'c') order by t.typname";
                break;
            default:
                // Any kind not named above lists triggers with their table name, leaving out
                // internal triggers.
                sql = "select t.oid, t.tgname as trigger_name, c.relname as table_name from {p}_trigger t "
                        + "join {p}_class c on c.oid = t.tgrelid join {p}_namespace n on n.oid = c.relnamespace "
                        + "where n.nspname = ? and not t.tgisinternal order by t.tgname";
        }
        // The prefix is substituted only here, so every branch above can write {p} in its SQL.
        return SqlQueryUtil.selectStrMapList(conn, sql(sql, prefix), schemaName);
    }
}
