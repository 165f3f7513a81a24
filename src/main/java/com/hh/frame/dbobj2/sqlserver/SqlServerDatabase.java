/*
 * Reads SQL Server databases and schemas through catalog views and builds CREATE DATABASE and
 * CREATE SCHEMA text from them. The optional database name drives getProp and getCreateSql and
 * chooses which database's sys.schemas is read; without it, schema queries run against the
 * connection's current database. In generated text, identifiers are bracket-quoted with ] doubled,
 * and string literals have ' doubled.
 */
package com.hh.frame.dbobj2.sqlserver;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务器上的数据库，以及一个数据库下的模式（不给库名时为当前库）
 */
public class SqlServerDatabase {

    /**
     * The master prefix lets this list every database whatever the current one is.
     */
    private static final String DB_SQL = "select dbid as id, name as database_name, status, crdate as create_time, cmptlevel, "
            + "filename, version from master.sys.sysdatabases ";

    private final Connection conn;

    private final String name;

    public SqlServerDatabase(Connection conn) {
        this(conn, null);
    }

    public SqlServerDatabase(Connection conn, String name) {
        this.conn = conn;
        this.name = name;
    }

    public List<Map<String, String>> getAllDatabase() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, DB_SQL + "order by name");
    }

    public Map<String, String> getProp() throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, "select d.database_id as id, d.name as database_name, suser_sname(d.owner_sid) as owner, "
                + "d.create_date as create_time, d.compatibility_level as cmptlevel, d.collation_name as collation, "
                + "d.state_desc as state, d.recovery_model_desc as recovery_model, d.is_read_only as readonly "
                + "from sys.databases d where d.name = ?", name);
    }

    /**
     * 数据文件与日志文件各一段的建库语句
     */
    public String getCreateSql() throws SQLException {
        // sys.master_files counts sizes in 8 KB pages, hence size * 8, so 1024 pages become SIZE =
        // 8192KB. Sorting by type puts data files before log files, and file_id keeps the order
        // within each group.
        List<Map<String, String>> files = SqlQueryUtil.selectStrMapList(conn, "select f.name, f.physical_name, f.type_desc, "
                + "f.size * 8 as size_kb, f.max_size, f.growth, f.is_percent_growth from sys.master_files f "
                + "where f.database_id = db_id(?) order by f.type, f.file_id", name);
        StringBuilder data = new StringBuilder();
        StringBuilder log = new StringBuilder();
        for (Map<String, String> f : files) {
            // Rows with type_desc LOG go to the log builder; every other row goes to the data
            // builder, whose clauses land under ON PRIMARY.
            StringBuilder sb = "LOG".equals(f.get("type_desc")) ? log : data;
            // Percent growth keeps its number, so growth 10 gives 10%; otherwise growth is in
            // pages, so 128 gives 1024KB.
            String growth = "1".equals(f.get("is_percent_growth"))
                    ? f.get("growth") + "%" : Integer.parseInt(f.get("growth")) * 8 + "KB";
            // A max_size of -1 becomes UNLIMITED; other values are pages parsed as long before
            // multiplying, so 2560 gives 20480KB.
            String max = "-1".equals(f.get("max_size")) ? "UNLIMITED" : Long.parseLong(f.get("max_size")) * 8 + "KB";
            // The first clause in each builder opens with "\n( " and later ones with ",\n( ",
            // which yields a comma-separated list.
            sb.append(sb.length() == 0 ? "\n( " : ",\n( ").append("NAME = N'").append(f.get("name").replace("'", "''"))
                    .append("', FILENAME = N'").append(f.get("physical_name").replace("'", "''")).append("' , SIZE = ")
                    .append(f.get("size_kb")).append("KB , MAXSIZE = ").append(max).append(" , FILEGROWTH = ").append(growth).append(" )");
        }
        // An empty section is left out, so with no log rows there is no LOG ON clause.
        return "CREATE DATABASE [" + name.replace("]", "]]") + "]" + (data.length() == 0 ? "" : " ON PRIMARY " + data)
                + (log.length() == 0 ? "" : "\nLOG ON " + log) + ";";
    }

    private String schemasView() {
        // A blank name means the current database's sys.schemas; otherwise a three-part name such
        // as [sales].sys.schemas reads another database.
        return StringUtils.isBlank(name) ? "sys.schemas" : "[" + name.replace("]", "]]") + "].sys.schemas";
    }

    public List<Map<String, String>> getAllSchema() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, "select s.schema_id as id, s.name as schema_name, user_name(s.principal_id) as owner "
                + "from " + schemasView() + " s order by s.name");
    }

    public Map<String, String> getSchemaProp(String schemaName) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, "select s.schema_id as id, s.name as schema_name, user_name(s.principal_id) as owner "
                + "from " + schemasView() + " s where s.name = ?", schemaName);
    }

    public String getSchemaCreateSql(String schemaName) throws SQLException {
        // The owner is read back through getSchemaProp, and when it is null the AUTHORIZATION
        // clause is dropped.
        String owner = getSchemaProp(schemaName).get("owner");
        return "CREATE SCHEMA [" + schemaName.replace("]", "]]") + "]"
                + (owner == null ? "" : " AUTHORIZATION [" + owner.replace("]", "]]") + "]") + ";";
    }
}
