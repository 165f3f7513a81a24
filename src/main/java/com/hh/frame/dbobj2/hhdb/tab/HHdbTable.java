/*
 * Reads a table's catalog data and rebuilds its CREATE TABLE script. Every list query goes through
 * query, which inlines the TABLE_OID subquery for {table}, passes the text through sql with the
 * prefix and binds the schema and table names. getCreateSql combines columns, constraints,
 * partition key, indexes that back no constraint, and comments. It relies on getAllColumn having
 * loaded the server version first.
 */
package com.hh.frame.dbobj2.hhdb.tab;

import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.literal;
import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.quote;
import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.sql;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 表：属性、列、索引、规则、触发器、约束和建表语句
 */
public class HHdbTable {

    /**
     * 表的 oid，由模式名和表名查得
     */
    private static final String TABLE_OID = "(select c.oid from {p}_class c join {p}_namespace n on n.oid = c.relnamespace "
            + "where n.nspname = ? and c.relname = ?)";

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    private final HHdbPgsqlPrefixEnum prefix;

    /**
     * 为空时由连接读取，版本 10 起才有分区表
     */
    private VersionBean versionBean;

    public HHdbTable(Connection conn, String schemaName, String tableName, HHdbPgsqlPrefixEnum prefix) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.prefix = prefix;
    }

    public HHdbTable(Connection conn, String schemaName, String tableName, HHdbPgsqlPrefixEnum prefix, VersionBean versionBean) {
        this(conn, schemaName, tableName, prefix);
        this.versionBean = versionBean;
    }

    /**
     * The two parameters of TABLE_OID take schemaName and tableName in that order, so a query may
     * use {table} only once and may hold no other parameter.
     */
    private List<Map<String, String>> query(String sql) throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, sql(sql.replace("{table}", TABLE_OID), prefix), schemaName, tableName);
    }

    public Map<String, String> getProp() throws SQLException {
        // An empty map is returned when the schema and table match nothing; table_rows is the
        // planner's reltuples estimate cast to bigint, not an exact count, and a table with no
        // tablespace set reports the prefixed default name.
        List<Map<String, String>> rows = query("select c.oid, c.relname as table_name, n.nspname as schema_name, "
                + "{p}_get_userbyid(c.relowner) as owner, coalesce(t.spcname, '{p}_default') as table_space, c.reltuples::bigint as table_rows, "
                + "{p}_size_pretty({p}_total_relation_size(c.oid)) as size, obj_description(c.oid, '{p}_class') as comment "
                + "from {p}_class c join {p}_namespace n on n.oid = c.relnamespace left join {p}_tablespace t on t.oid = c.reltablespace "
                + "where c.oid = {table}");
        return rows.isEmpty() ? new HashMap<>() : rows.get(0);
    }

    /**
     * 列：column_name、type、is_null_value（有非空约束为 t）、default_value、primary（主键列为 t）、comment、attnum、
     * identity（标识列为 a 或 d，版本 10 起）、generated（生成列为 s，版本 12 起）
     */
    public List<Map<String, String>> getAllColumn() throws SQLException {
        // The version is read once and cached in the field, so later calls and getCreateSql reuse
        // it.
        if (versionBean == null) {
            versionBean = VersionUtil.getDbVersion(conn);
        }
        // The version checks choose a column or an empty string while the SQL is built, e.g. on
        // version 11 only generated is empty; primary is t when attnum appears in the key of a
        // primary-key constraint.
        return query("select a.attname as column_name, format_type(a.atttypid, a.atttypmod) as type, "
                + (versionBean.getBigVer() >= 10 ? "a.attidentity" : "''") + " as identity, "
                + (versionBean.getBigVer() >= 12 ? "a.attgenerated" : "''") + " as generated, "
                + "case when a.attnotnull then 't' else 'f' end as is_null_value, {p}_get_expr(d.adbin, d.adrelid) as default_value, "
                + "case when exists (select 1 from {p}_constraint k where k.conrelid = a.attrelid and k.contype = 'p' "
                + "and a.attnum = any(k.conkey)) then 't' else 'f' end as primary, col_description(a.attrelid, a.attnum) as comment, "
                + "a.attnum from {p}_attribute a left join {p}_attrdef d on d.adrelid = a.attrelid and d.adnum = a.attnum "
                + "where a.attrelid = {table} and a.attnum > 0 and not a.attisdropped order by a.attnum");
    }

    public LinkedHashSet<String> getColumnNameList() throws SQLException {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        getAllColumn().forEach(row -> names.add(row.get("column_name")));
        return names;
    }

    public List<Map<String, String>> getAllIndex() throws SQLException {
        // index_field renders each key column or expression with the per-column indexdef form;
        // indkey subscripts start at 0, so k + 1 is the column number, and the parts are joined
        // with commas.
        return query("select i.indexrelid as index_id, c.relname as index_name, {p}_get_userbyid(c.relowner) as owner, "
                + "am.amname as index_function, case when i.indisprimary then 't' else 'f' end as primary, "
                + "case when i.indisunique then 't' else 'f' end as is_unique, case when i.indisclustered then 't' else 'f' end as cluster, "
                + "{p}_get_indexdef(i.indexrelid) as definition, array_to_string(array(select {p}_get_indexdef(i.indexrelid, k + 1, true) "
                + "from generate_subscripts(i.indkey, 1) k order by k), ',') as index_field, obj_description(c.oid, '{p}_class') as comment "
                + "from {p}_index i join {p}_class c on c.oid = i.indexrelid join {p}_am am on am.oid = c.relam "
                + "where i.indrelid = {table} order by c.relname");
    }

    public List<Map<String, String>> getAllRule() throws SQLException {
        // The _RETURN rule is excluded; ev_type 1 to 3 map to SELECT, UPDATE and INSERT and any
        // other code reads as DELETE; enabled is f only when ev_enabled is D.
        return query("select r.oid, r.rulename as rule_name, c.relname as table_name, case r.ev_type when '1' then 'SELECT' "
                + "when '2' then 'UPDATE' when '3' then 'INSERT' else 'DELETE' end as type, case when r.ev_enabled = 'D' then 'f' "
                + "else 't' end as enabled, case when r.is_instead then 't' else 'f' end as instead, {p}_get_ruledef(r.oid, true) as definition, "
                + "obj_description(r.oid, '{p}_rewrite') as comment from {p}_rewrite r join {p}_class c on c.oid = r.ev_class "
                + "where r.ev_class = {table} and r.rulename <> '_RETURN' order by r.rulename");
    }

    public List<Map<String, String>> getAllTrigger() throws SQLException {
        // Internal triggers are excluded through tgisinternal.
        return query("select t.oid, t.tgname as trigger_name, c.relname as table_name, {p}_get_triggerdef(t.oid, true) as definition, "
                + "obj_description(t.oid, '{p}_trigger') as comment from {p}_trigger t join {p}_class c on c.oid = t.tgrelid "
                + "where t.tgrelid = {table} and not t.tgisinternal order by t.tgname");
    }

    /**
     * 约束：contype 为 p 主键、u 唯一、c 检查、f 外键
     */
    public List<Map<String, String>> getAllConstraint() throws SQLException {
        // The contype letter is returned raw, so callers such as HHdbConstraint and getSubObjNames
        // can filter on it.
        return query("select k.conname as constraint_name, case when k.condeferrable then 't' else 'f' end as condefer_able, "
                + "c.relname as tablename, {p}_get_constraintdef(k.oid, true) as constraint_definition, k.oid as id, "
                + "obj_description(k.oid, '{p}_constraint') as description, k.contype from {p}_constraint k "
                + "join {p}_class c on c.oid = k.conrelid where k.conrelid = {table} order by k.conname");
    }

    /**
     * 列名、索引名或某类约束的名称
     */
    public List<String> getSubObjNames(TabObjEnum type) throws SQLException {
        // COLUMN and INDEX read names from their own lists; any other kind is mapped to a contype
        // letter by TabObjEnum.getDBTypeName for pgsql, and only constraints with that letter are
        // kept.
        List<String> names = new ArrayList<>();
        if (type == TabObjEnum.COLUMN || type == TabObjEnum.INDEX) {
            (type == TabObjEnum.COLUMN ? getAllColumn() : getAllIndex())
                    .forEach(row -> names.add(row.get(type == TabObjEnum.COLUMN ? "column_name" : "index_name")));
        } else {
            String contype = TabObjEnum.getDBTypeName(type, DBTypeEnum.pgsql);
            getAllConstraint().stream().filter(row -> contype.equals(row.get("contype")))
                    .forEach(row -> names.add(row.get("constraint_name")));
        }
        return names;
    }

    /**
     * 建表语句：列（默认值、非空）、约束、分区键、不属于约束的索引、表和列的注释
     */
    public String getCreateSql() throws SQLException {
        String fullName = quote(schemaName) + "." + quote(tableName);
        List<String> lines = new ArrayList<>();
        List<String> comments = new ArrayList<>();
        // One body line per column in attnum order; column comments are collected separately and
        // appended after the whole table statement.
        for (Map<String, String> col : getAllColumn()) {
            // A plain default applies unless a later branch replaces it; a stored generated column
            // keeps its expression in default_value, so that expression is wrapped in GENERATED
            // ALWAYS AS (...) STORED.
            String def = col.get("default_value") == null ? "" : " DEFAULT " + col.get("default_value");
            if ("s".equals(col.get("generated"))) {
                def = " GENERATED ALWAYS AS (" + col.get("default_value") + ") STORED";
            } else if ("a".equals(col.get("identity"))) {
                def = " GENERATED ALWAYS AS IDENTITY";
            } else if ("d".equals(col.get("identity"))) {
                def = " GENERATED BY DEFAULT AS IDENTITY";
            }
            lines.add(quote(col.get("column_name")) + " " + col.get("type") + def
                    + ("t".equals(col.get("is_null_value")) ? " NOT NULL" : ""));
            if (StringUtils.isNotEmpty(col.get("comment"))) {
                comments.add("COMMENT ON COLUMN " + fullName + "." + quote(col.get("column_name")) + " IS " + literal(col.get("comment")) + ";");
            }
        }
        // Kept in a local list because both the table body and the index filter below use it.
        List<Map<String, String>> constraints = getAllConstraint();
        // Every constraint kind, foreign keys included, is written inline in the table body.
        constraints.forEach(con -> lines.add("CONSTRAINT " + quote(con.get("constraint_name")) + " " + con.get("constraint_definition")));
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(fullName).append(" (\n    ")
                .append(String.join(",\n    ", lines)).append("\n)");
        // versionBean is non-null here only because getAllColumn ran above.
        if (versionBean.getBigVer() >= 10) {
            // TABLE_OID is concatenated directly instead of going through query, and its two
            // parameters are bound the same way; a null partition key means the table is not
            // partitioned, so no PARTITION BY is added.
            List<String> partKey = SqlQueryUtil.selectOneColumn(conn, sql("select {p}_get_partkeydef(" + TABLE_OID + ")", prefix),
                    schemaName, tableName);
            if (partKey.get(0) != null) {
                sql.append("\nPARTITION BY ").append(partKey.get(0));
            }
        }
        // The table statement is closed first so that each index follows as a separate statement.
        sql.append(";");
        for (Map<String, String> index : getAllIndex()) {
            // An index whose name equals a constraint name is skipped because that constraint is
            // already written inline; e.g. with constraint t_pkey, index t_pkey is not repeated.
            if (constraints.stream().noneMatch(con -> con.get("constraint_name").equals(index.get("index_name")))) {
                sql.append("\n").append(index.get("definition")).append(";");
            }
        }
        // getProp runs one more query only for the table comment, which is written before the
        // column comments.
        String comment = getProp().get("comment");
        if (StringUtils.isNotEmpty(comment)) {
            sql.append("\nCOMMENT ON TABLE ").append(fullName).append(" IS ").append(literal(comment)).append(";");
        }
        comments.forEach(c -> sql.append("\n").append(c));
        return sql.toString();
    }
}
