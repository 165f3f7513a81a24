/*
 * Reads one schema object's properties from the system catalogs and rebuilds its DDL. getProp
 * picks a catalog query by kind and finds the row by oid when one is set, otherwise by schema and
 * name. getCreateSql builds the statement from that row and asks the database again for function
 * bodies and, through getTypeSql, for type details. Every query runs on the stored connection and
 * passes through sql with the stored prefix.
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
 * 模式下的单个对象：视图、物化视图、函数、存储过程、序列、类型
 */
public class HHdbSessionObj {

    private final Connection conn;

    private final String schemaName;

    private final String name;

    /**
     * 对象的 oid；为空时按模式和名称查找（同名的重载函数取第一个）
     */
    private final String id;

    /**
     * Chooses both the catalog query and the statement form; every kind other than view, mview,
     * sequence and type takes the function branch.
     */
    private final HHdbSessionEnum type;

    private final HHdbPgsqlPrefixEnum prefix;

    public HHdbSessionObj(Connection conn, String schemaName, String name, String id, HHdbSessionEnum type, HHdbPgsqlPrefixEnum prefix) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.name = name;
        this.id = id;
        this.type = type;
        this.prefix = prefix;
    }

    /**
     * 对象的属性；视图和物化视图的定义在 define 中
     *
     * @param objName 对象名，为空时用构造时的名称
     */
    public Map<String, String> getProp(String objName) throws SQLException {
        // Each query text ends with a space so a where clause can follow; every branch returns
        // oid, name, owner and comment.
        String sql;
        switch (type) {
            case view:
            case mview:
                sql = "select c.oid, c.relname as name, {p}_get_userbyid(c.relowner) as owner, "
                        + "obj_description(c.oid, '{p}_class') as comment, {p}_get_viewdef(c.oid, true) as define from {p}_class c ";
                break;
            case sequence:
                sql = "select c.oid, c.relname as name, {p}_get_userbyid(c.relowner) as owner, s.seqstart as start_value, "
                        + "s.seqmin as min_value, s.seqmax as max_value, s.seqincrement as increment, s.seqcache as cache, "
                        + "s.seqcycle as is_cycle, obj_description(c.oid, '{p}_class') as comment "
                        + "from {p}_class c join {p}_sequence s on s.seqrelid = c.oid ";
                break;
            // typtype letters become the words getTypeSql switches on; any letter not listed
            // becomes base.
            case type:
                sql = "select c.oid, c.typname as name, {p}_get_userbyid(c.typowner) as owner, "
                        + "case c.typtype when 'c' then 'composite' when 'e' then 'enum' when 'd' then 'domain' when 'r' then 'range' "
                        + "else 'base' end as type, obj_description(c.oid, '{p}_type') as comment from {p}_type c ";
                break;
            default:
                sql = "select c.oid, c.proname as name, {p}_get_userbyid(c.proowner) as owner, l.lanname as language, "
                        + "{p}_get_function_arguments(c.oid) as arguments, {p}_get_function_result(c.oid) as result_type, "
                        + "obj_description(c.oid, '{p}_proc') as comment from {p}_proc c join {p}_language l on l.oid = c.prolang ";
        }
        // Each catalog prefixes its columns: typ for types, pro for functions and procedures, rel
        // for the rest; e.g. a function filters on c.pronamespace and c.proname.
        String nameColumn = type == HHdbSessionEnum.type ? "typ" : type == HHdbSessionEnum.function
                || type == HHdbSessionEnum.procedure ? "pro" : "rel";
        // A non-blank id takes precedence and ignores both objName and the schema; it is bound as
        // text and cast to oid in SQL.
        if (StringUtils.isNotBlank(id)) {
            return SqlQueryUtil.selectOneStrMap(conn, sql(sql + "where c.oid = ?::oid", prefix), id);
        }
        // A subquery resolves the schema name to its oid, and order by c.oid limit 1 picks the
        // lowest oid when overloads share a name; a blank objName falls back to the constructor's
        // name.
        return SqlQueryUtil.selectOneStrMap(conn, sql(sql + "where c." + nameColumn + "namespace = (select oid from {p}_namespace "
                + "where nspname = ?) and c." + nameColumn + "name = ? order by c.oid limit 1", prefix),
                schemaName, StringUtils.isBlank(objName) ? name : objName);
    }

    public String getCreateSql() throws SQLException {
        Map<String, String> prop = getProp(name);
        String fullName = quote(schemaName) + "." + quote(name);
        String sql;
        switch (type) {
            case view:
                sql = "CREATE OR REPLACE VIEW " + fullName + " AS\n" + prop.get("define");
                break;
            case mview:
                // A trailing semicolon on the stored definition is removed so WITH DATA stays
                // inside the same statement.
                sql = "CREATE MATERIALIZED VIEW " + fullName + " AS\n" + StringUtils.removeEnd(prop.get("define"), ";") + "\nWITH DATA;";
                break;
            case sequence:
                // Sequence values are copied as text; only an is_cycle of exactly t emits CYCLE,
                // and any other value gives NO CYCLE.
                sql = "CREATE SEQUENCE " + fullName + "\n    INCREMENT BY " + prop.get("increment") + "\n    MINVALUE "
                        + prop.get("min_value") + "\n    MAXVALUE " + prop.get("max_value") + "\n    START WITH " + prop.get("start_value")
                        + "\n    CACHE " + prop.get("cache") + ("t".equals(prop.get("is_cycle")) ? "\n    CYCLE;" : "\n    NO CYCLE;");
                break;
            case type:
                sql = getTypeSql(fullName, prop);
                break;
            default:
                // Functions and procedures return the server-generated definition by oid straight
                // away, so no COMMENT ON line is added for them.
                return SqlQueryUtil.selectOneColumn(conn, sql("select {p}_get_functiondef(?::oid)", prefix), prop.get("oid")).get(0);
        }
        if (StringUtils.isNotEmpty(prop.get("comment"))) {
            // The keyword is the enum name upper-cased, e.g. view gives VIEW and sequence gives
            // SEQUENCE; mview needs the two-word form.
            String kind = type == HHdbSessionEnum.mview ? "MATERIALIZED VIEW" : type.name().toUpperCase();
            sql += "\nCOMMENT ON " + kind + " " + fullName + " IS " + literal(prop.get("comment")) + ";";
        }
        return sql;
    }

    /**
     * Builds a type's statement from the kind word getProp derived, running one more query keyed
     * by the type's oid.
     */
    private String getTypeSql(String fullName, Map<String, String> prop) throws SQLException {
        String oid = prop.get("oid");
        switch (prop.get("type")) {
            case "composite":
                // Each attribute is rendered in SQL as its double-quoted name, with inner quotes
                // doubled, then its formatted type; system and dropped attributes are skipped, and
                // the order follows attnum.
                List<String> attrs = SqlQueryUtil.selectOneColumn(conn, sql("select '\"' || replace(a.attname, '\"', '\"\"') || '\" ' "
                        + "|| format_type(a.atttypid, a.atttypmod) from {p}_attribute a join {p}_type t on t.typrelid = a.attrelid "
                        + "where t.oid = ?::oid and a.attnum > 0 and not a.attisdropped order by a.attnum", prefix), oid);
                return "CREATE TYPE " + fullName + " AS (\n    " + String.join(",\n    ", attrs) + "\n);";
            case "enum":
                // quote_literal returns each label already quoted, and enumsortorder keeps the
                // declared order.
                List<String> labels = SqlQueryUtil.selectOneColumn(conn, sql("select quote_literal(enumlabel) from {p}_enum "
                        + "where enumtypid = ?::oid order by enumsortorder", prefix), oid);
                return "CREATE TYPE " + fullName + " AS ENUM (" + String.join(", ", labels) + ");";
            case "domain":
                // string_agg yields null when the domain has no constraints, and in that case the
                // checks clause is left out.
                Map<String, String> domain = SqlQueryUtil.selectOneStrMap(conn, sql("select format_type(t.typbasetype, t.typtypmod) as base, "
                        + "t.typnotnull as not_null, t.typdefault as def, (select string_agg({p}_get_constraintdef(c.oid), ' ') "
                        + "from {p}_constraint c where c.contypid = t.oid) as checks from {p}_type t where t.oid = ?::oid", prefix), oid);
                // e.g. base integer, def 0, not_null t and checks CHECK (VALUE > 0) give AS
                // integer DEFAULT 0 NOT NULL CHECK (VALUE > 0);.
                return "CREATE DOMAIN " + fullName + " AS " + domain.get("base")
                        + (domain.get("def") == null ? "" : " DEFAULT " + domain.get("def"))
                        + ("t".equals(domain.get("not_null")) ? " NOT NULL" : "")
                        + (domain.get("checks") == null ? "" : " " + domain.get("checks")) + ";";
            case "range":
                return "CREATE TYPE " + fullName + " AS RANGE (SUBTYPE = " + SqlQueryUtil.selectOneColumn(conn, sql("select "
                        + "format_type(rngsubtype, null) from {p}_range where rngtypid = ?::oid", prefix), oid).get(0) + ");";
            default:
                return "";
        }
    }
}
