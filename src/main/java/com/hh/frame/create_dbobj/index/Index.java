/*
 * Builds and runs CREATE INDEX and drop statements for several database types over one connection.
 * getSql stores its arguments in the instance fields and picks a per-database builder. That
 * builder reads the fields, chooses the syntax for the index kind and may append a COMMENT ON
 * INDEX statement. addIndex splits the generated text at semicolons outside quotes and runs one
 * statement directly or several as a batch. delIndex drops a listed primary key constraint through
 * Constraint, and otherwise issues the database's own drop-index form. The fields are overwritten
 * on every getSql call, so builders see only the latest arguments.
 */
package com.hh.frame.create_dbobj.index;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.create_dbobj.constraint.Constraint;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Index {

    /**
     * Fixed at construction; it selects which builder and which drop syntax are used.
     */
    private final DBTypeEnum dbTypeEnum;
    private final Connection conn;

    /**
     * Set by getSql on each call and read by the private builders.
     */
    private String schema;
    private String indexName;
    private String tableName;
    private String column;
    private String comment;
    private IndexEnum indexType;


    public Index(Connection conn, DBTypeEnum dbTypeEnum) {
        this.dbTypeEnum = dbTypeEnum;
        this.conn = conn;
    }

    public String getSql(String schema, String indexName, String tableName, String column, IndexEnum indexType, String comment) {
        this.schema = schema;
        this.indexName = indexName;
        this.tableName = tableName;
        this.column = column;
        this.indexType = indexType;
        this.comment = comment;
        // hhdb and pgsql share one builder. A database type with no case here gets an
        // IllegalStateException.
        switch (dbTypeEnum) {
            case hhdb:
            case pgsql:
                return getHhPgSql();
            case mysql:
                return getMysqlSql();
            case oracle:
                return getOracleSql();
            case sqlserver:
                return getSqlServerSql();
            case db2:
                return getDb2Sql();
            case dm:
                return getDmSql();
        }
        throw new IllegalStateException("Unexpected value: " + dbTypeEnum);
    }

    public void addIndex(String schema, String indexName, String tableName, String column, IndexEnum indexType, String comment) throws SQLException {
        String sql = getSql(schema, indexName, tableName, column, indexType, comment);
        // With a comment, the PostgreSQL-style builder yields a CREATE INDEX statement and a
        // COMMENT ON INDEX statement. These split into two statements and run as a batch. Without
        // a comment, the single trailing semicolon is dropped and one statement is executed
        // directly.
        List<String> sqls = splitStatements(sql);
        if (sqls.size() > 1) {
            SqlExeUtil.batchExecute(conn, sqls);
        } else {
            SqlExeUtil.executeUpdate(conn, sqls.get(0));
        }
    }

    /**
     * Splits on semicolons outside single, double or backtick quotes and drops each semicolon. A
     * doubled quote closes and reopens the quote, so 'a'';b' stays whole. Text after the last
     * semicolon is kept only if not empty. An empty input still yields one empty string, so the
     * result always has at least one element and get(0) in addIndex has an element to read.
     */
    private static List<String> splitStatements(String sql) {
        List<String> list = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        char quote = 0;
        for (char c : sql.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            } else if (c == ';') {
                list.add(cur.toString());
                cur.setLength(0);
                continue;
            }
            cur.append(c);
        }
        if (cur.length() > 0 || list.isEmpty()) {
            list.add(cur.toString());
        }
        return list;
    }

    /**
     * Doubles embedded double quotes so the name fits inside a double-quoted identifier.
     */
    private static String quoteId(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }

    /**
     * Doubles embedded backticks so the name fits inside a MySQL backtick identifier.
     */
    private static String backtickId(String name) {
        return name == null ? null : name.replace("`", "``");
    }

    /**
     * Doubles single quotes for a quoted literal. Null stays null, and callers pass only non-blank
     * comments.
     */
    private static String text(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Also doubles backslashes, since MySQL treats them as escapes in literals. Null becomes an
     * empty string, so a missing comment is written as comment ''.
     */
    private static String mysqlText(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * primaryKeyLists must not be null. When it has any entry, the constraint named by the first
     * entry's constraint_name is dropped as a primary key and indexName is not used. An empty list
     * drops the index itself.
     */
    public void delIndex(String schema, String tableName, String indexName, List<Map<String, String>> primaryKeyLists) throws SQLException {
        if (primaryKeyLists.size() > 0) {
            Constraint constraint = new Constraint(dbTypeEnum, conn);
            constraint.delConst(TreeMrType.PRIMARY_KEY.name(), schema, tableName, primaryKeyLists.get(0).get("constraint_name"));
        } else {
            String sql;
            switch (dbTypeEnum) {
                case hhdb:
                case pgsql:
                case oracle:
                case db2:
                case dm:
                    sql = String.format("drop index \"%s\".\"%s\"", quoteId(schema), quoteId(indexName));
                    break;
                // MySQL drops an index through its table, so the table name is needed here.
                case mysql:
                    sql = String.format("alter table `%s`.`%s` drop index %s", backtickId(schema), backtickId(tableName), indexName);
                    break;
                // The SQL Server form qualifies the index with both schema and table.
                case sqlserver:
                    sql = String.format("drop index \"%s\".\"%s\".\"%s\"", quoteId(schema), quoteId(tableName), quoteId(indexName));
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + dbTypeEnum);
            }
            SqlExeUtil.executeUpdate(conn, sql);
        }
    }

    private String getHhPgSql() {
        String sql;
        // The column text is inserted as given, so it must already be a valid column list. The
        // index name is quoted, and the index lands in the table's schema.
        switch (indexType) {
            case BTREE_NORMAL:
                sql = String.format("CREATE INDEX \"%s\" ON \"%s\".\"%s\"(%s);", quoteId(indexName), quoteId(schema), quoteId(tableName), column);
                break;
            case BTREE_UNIQUE:
                sql = String.format("CREATE UNIQUE INDEX \"%s\" ON \"%s\".\"%s\"(%s);", quoteId(indexName), quoteId(schema), quoteId(tableName), column);
                break;
            case HASH:
                sql = String.format("CREATE INDEX \"%s\" ON \"%s\".\"%s\" USING HASH(%s);", quoteId(indexName), quoteId(schema), quoteId(tableName), column);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + indexType);
        }
        // The comment goes in a second statement after a blank line, which makes addIndex run a
        // batch.
        if (StringUtils.isNotBlank(comment)) {
            sql += String.format("\n\nCOMMENT ON INDEX \"%s\".\"%s\" IS '%s';", quoteId(schema), quoteId(indexName), text(comment));
        }
        return sql;
    }

    private String getMysqlSql() {
        // Every MySQL form carries a comment clause, which is empty when no comment is given. The
        // HASH form writes schema and table without backticks.
        switch (indexType) {
            case BTREE_NORMAL:
                return String.format("CREATE INDEX %s ON `%s`.`%s`(%s) comment '%s';", indexName, backtickId(schema), backtickId(tableName), column, mysqlText(comment));
            case BTREE_UNIQUE:
                return String.format("CREATE UNIQUE INDEX %s ON `%s`.`%s`(%s) comment '%s';", indexName, backtickId(schema), backtickId(tableName), column, mysqlText(comment));
            case HASH:
                return String.format("CREATE INDEX %s USING HASH ON %s.%s(%s) comment '%s';", indexName, schema, tableName, column, mysqlText(comment));
            default:
                throw new IllegalStateException("Unexpected value: " + indexType);
        }
    }

    private String getOracleSql() {
        // Oracle accepts only the normal, unique and reverse-key kinds here; any other kind
        // throws.
        switch (indexType) {
            case BTREE_NORMAL:
                return String.format("CREATE INDEX %s ON \"%s\".\"%s\"(%s);", indexName, quoteId(schema), quoteId(tableName), column);
            case BTREE_UNIQUE:
                return String.format("CREATE UNIQUE INDEX %s ON \"%s\".\"%s\"(%s);", indexName, quoteId(schema), quoteId(tableName), column);
            case REVERSE:
                return String.format("CREATE INDEX %s ON \"%s\".\"%s\"(%s) REVERSE;", indexName, quoteId(schema), quoteId(tableName), column);
            default:
                throw new IllegalStateException("Unexpected value: " + indexType);
        }
    }

    private String getDmSql() {
        // DM uses UNIQUE_INDEX rather than BTREE_UNIQUE for unique indexes.
        switch (indexType) {
            case BTREE_NORMAL:
                return String.format("CREATE INDEX %s ON \"%s\".\"%s\"(%s);", indexName, quoteId(schema), quoteId(tableName), column);
            case UNIQUE_INDEX:
                return String.format("CREATE UNIQUE INDEX %s ON \"%s\".\"%s\"(%s);", indexName, quoteId(schema), quoteId(tableName), column);
            default:
                throw new IllegalStateException("Unexpected value: " + indexType);
        }
    }

    private String getSqlServerSql() {
        // Only the four clustered and nonclustered kinds are accepted for SQL Server.
        switch (indexType) {
            case CLUSTERED:
                return String.format("CREATE CLUSTERED INDEX %s ON \"%s\".\"%s\"(%s);", indexName, quoteId(schema), quoteId(tableName), column);
            case UNIQUE_CLUSTERED:
                return String.format("CREATE UNIQUE CLUSTERED INDEX %s ON \"%s\".\"%s\"(%s);", indexName, quoteId(schema), quoteId(tableName), column);
            case NONCLUSTERED:
                return String.format("CREATE NONCLUSTERED INDEX %s ON \"%s\".\"%s\"(%s);", indexName, quoteId(schema), quoteId(tableName), column);
            case UNIQUE_NONCLUSTERED:
                return String.format("CREATE UNIQUE NONCLUSTERED INDEX %s ON \"%s\".\"%s\"(%s);", indexName, quoteId(schema), quoteId(tableName), column);
            default:
                throw new IllegalStateException("Unexpected value: " + indexType);
        }
    }

    private String getDb2Sql() {
        String sql;
        // DB2 qualifies the index name with the table's schema and accepts only UNIQUE_INDEX and
        // NORMAL_INDEX.
        switch (indexType) {
            case UNIQUE_INDEX:
                sql = String.format("CREATE UNIQUE INDEX \"%s\".\"%s\" ON \"%s\".\"%s\"(%s);", quoteId(schema), quoteId(indexName), quoteId(schema), quoteId(tableName), column);
                break;
            case NORMAL_INDEX:
                sql = String.format("CREATE INDEX \"%s\".\"%s\" ON \"%s\".\"%s\"(%s);", quoteId(schema), quoteId(indexName), quoteId(schema), quoteId(tableName), column);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + indexType);
        }
        if (StringUtils.isNotBlank(comment)) {
            sql += String.format("\n\nCOMMENT ON INDEX \"%s\".\"%s\" IS '%s';", quoteId(schema), quoteId(indexName), text(comment));
        }
        return sql;
    }
}
