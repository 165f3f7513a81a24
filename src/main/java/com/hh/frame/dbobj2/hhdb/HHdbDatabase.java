/*
 * Reads database, schema and extension information from an hhdb or PostgreSQL catalog. Every query
 * carries a {p} placeholder that sql() replaces with the prefix given at construction.
 * getCreateSql reads this database's property row and turns it into CREATE DATABASE, plus COMMENT
 * ON DATABASE when a comment exists, using the shared quote and literal helpers. The name field is
 * used only by getProp and getCreateSql; the list methods ignore it.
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
 * 数据库：数据库列表、模式、扩展和建库语句
 */
public class HHdbDatabase {

    /**
     * The inner join to the tablespace catalog lists a database only if its tablespace row exists.
     * The comment comes from shobj_description because databases are shared objects.
     */
    private static final String DB_SQL = "select d.oid as id, d.datname as database_name, {p}_get_userbyid(d.datdba) as owner, "
            + "{p}_encoding_to_char(d.encoding) as encoding, d.datcollate as collation, d.datctype as ctype, "
            + "d.datconnlimit as conn_limit, t.spcname as table_space, shobj_description(d.oid, '{p}_database') as comment "
            + "from {p}_database d join {p}_tablespace t on t.oid = d.dattablespace ";

    /**
     * Callers append either a filter or just an ORDER BY, since no WHERE is included here.
     */
    private static final String SCHEMA_SQL = "select oid as id, nspname as name, {p}_get_userbyid(nspowner) as owner "
            + "from {p}_namespace ";

    /**
     * Starting from the available extensions lists uninstalled ones too. For those rows the left
     * joins leave id and schema_name null and is_install is the text false.
     */
    private static final String EXTENSION_SQL = "select e.oid as id, a.name as extension_name, (a.installed_version is not null)::text as is_install, "
            + "a.installed_version as version, a.default_version, n.nspname as schema_name, a.comment "
            + "from {p}_available_extensions a left join {p}_extension e on e.extname = a.name "
            + "left join {p}_namespace n on n.oid = e.extnamespace ";

    private final Connection conn;

    private final String name;

    private final HHdbPgsqlPrefixEnum prefix;

    public HHdbDatabase(Connection conn, String name, HHdbPgsqlPrefixEnum prefix) {
        this.conn = conn;
        this.name = name;
        this.prefix = prefix;
    }

    public List<Map<String, String>> getAllDatabase() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, sql(DB_SQL + "order by d.datname", prefix));
    }

    public Map<String, String> getProp() throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, sql(DB_SQL + "where d.datname = ?", prefix), name);
    }

    public String getCreateSql() throws SQLException {
        Map<String, String> prop = getProp();
        // Each option sits on its own indented line. Owner and tablespace are quoted identifiers,
        // encoding and locales are string literals, and the connection limit is inserted as
        // returned, for example -1 for no limit.
        String sql = "CREATE DATABASE " + quote(name) + "\n    WITH OWNER = " + quote(prop.get("owner"))
                + "\n    ENCODING = " + literal(prop.get("encoding")) + "\n    LC_COLLATE = " + literal(prop.get("collation"))
                + "\n    LC_CTYPE = " + literal(prop.get("ctype")) + "\n    TABLESPACE = " + quote(prop.get("table_space"))
                + "\n    CONNECTION LIMIT = " + prop.get("conn_limit") + ";";
        // isNotEmpty skips both a null and an empty comment.
        if (StringUtils.isNotEmpty(prop.get("comment"))) {
            sql += "\nCOMMENT ON DATABASE " + quote(name) + " IS " + literal(prop.get("comment")) + ";";
        }
        return sql;
    }

    /**
     * 用户模式，不含系统模式
     */
    public List<Map<String, String>> getAllSchema() throws SQLException {
        // The escaped underscore makes LIKE match the prefix followed by a literal underscore, so
        // with prefix pg it drops pg_catalog and pg_toast.
        return SqlQueryUtil.selectStrMapList(conn, sql(SCHEMA_SQL + "where nspname not like '{p}\\_%' "
                + "and nspname <> 'information_schema' order by nspname", prefix));
    }

    /**
     * 全部模式，含系统模式
     */
    public List<Map<String, String>> getAllSchemas() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, sql(SCHEMA_SQL + "order by nspname", prefix));
    }

    /**
     * 可用的扩展，is_install 表示是否已安装
     */
    public List<Map<String, String>> getAllExtension() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, sql(EXTENSION_SQL + "order by a.name", prefix));
    }

    public Map<String, String> getExtensionInfo(String extensionName) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, sql(EXTENSION_SQL + "where a.name = ?", prefix), extensionName);
    }
}
