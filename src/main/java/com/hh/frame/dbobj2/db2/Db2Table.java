/*
 * Reads property rows for a Db2 table's columns, check constraints, key constraints and indexes
 * from the SYSCAT views, returned as string maps with aliased keys. Each query template ends
 * inside its WHERE clause with a trailing space. List methods append an ORDER BY to it, and
 * single-row methods append one more name predicate whose value is bound after schema and table.
 * Key-constraint queries also bind a one-letter type code derived from the tree node type.
 */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 表的列、检查约束、键约束和索引的属性行
 */
public class Db2Table {

    /**
     * Catalog columns are renamed to generic keys such as column_type, is_null_value and
     * auto_increment, and remarks becomes comment.
     */
    private static final String COLUMN_SQL = "select colname as column_name, tabname as table_name, tabschema as table_schema, "
            + "typename as column_type, length, scale, default as default_value, nulls as is_null_value, identity as auto_increment, "
            + "remarks as comment from syscat.columns where tabschema = ? and tabname = ? ";

    /**
     * The correlated listagg joins a check's trimmed column names with commas. The join to
     * SYSCAT.TABCONST supplies the constraint's remarks as comment.
     */
    private static final String CHECK_SQL = "select c.constname as constraint_name, c.tabschema as schema_name, c.tabname as table_name, "
            + "(select listagg(trim(k.colname), ',') from syscat.colchecks k where k.constname = c.constname and k.tabschema = c.tabschema "
            + "and k.tabname = c.tabname) as column_name, c.owner, c.definer, c.text as condition, t.remarks as comment "
            + "from syscat.checks c join syscat.tabconst t on t.constname = c.constname and t.tabschema = c.tabschema "
            + "and t.tabname = c.tabname where c.tabschema = ? and c.tabname = ? ";

    /**
     * The third placeholder takes the TABCONST type code from typeCode. The listagg orders key
     * columns by colseq, so column_name keeps key order.
     */
    private static final String CONSTRAINT_SQL = "select t.constname as constraint_name, t.tabschema as schema_name, t.tabname as table_name, "
            + "(select listagg(trim(k.colname), ',') within group (order by k.colseq) from syscat.keycoluse k where k.constname = t.constname "
            + "and k.tabschema = t.tabschema and k.tabname = t.tabname) as column_name, t.owner, t.definer, t.remarks as comment "
            + "from syscat.tabconst t where t.tabschema = ? and t.tabname = ? and t.type = ? ";

    /**
     * colnames is returned as a single catalog value and is not split into columns here.
     */
    private static final String INDEX_SQL = "select indname as index_name, owner, tabname as table_name, colnames as column_name, "
            + "create_time, definer, uniquerule as unique_rule, remarks as comment from syscat.indexes where tabschema = ? and tabname = ? ";

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public Db2Table(Connection conn, String schemaName, String tableName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public List<Map<String, String>> getAllColumn() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, COLUMN_SQL + "order by colno", schemaName, tableName);
    }

    public Map<String, String> getColumnProp(String name) throws SQLException {
        // The appended colname filter makes the column name the third bind value, after schema and
        // table.
        return SqlQueryUtil.selectOneStrMap(conn, COLUMN_SQL + "and colname = ?", schemaName, tableName, name);
    }

    public List<Map<String, String>> getAllCheckKey() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, CHECK_SQL + "order by c.constname", schemaName, tableName);
    }

    public Map<String, String> getCheckKeyProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, CHECK_SQL + "and c.constname = ?", schemaName, tableName, name);
    }

    /**
     * 主键、外键或唯一约束，type 为 PRIMARY_KEY、FOREIGN_KEY、UNIQUE_KEY 或其组
     */
    public List<Map<String, String>> getAllConstraint(TreeMrType type) throws SQLException {
        // Bind order is schema, table, then the type code, matching the three placeholders of
        // CONSTRAINT_SQL.
        return SqlQueryUtil.selectStrMapList(conn, CONSTRAINT_SQL + "order by t.constname", schemaName, tableName, typeCode(type));
    }

    public Map<String, String> getConstraintProp(TreeMrType type, String name) throws SQLException {
        // The constraint name binds fourth, after the type code, to fill the appended constname
        // placeholder.
        return SqlQueryUtil.selectOneStrMap(conn, CONSTRAINT_SQL + "and t.constname = ?", schemaName, tableName, typeCode(type), name);
    }

    public List<Map<String, String>> getAllIndex() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, INDEX_SQL + "order by indname", schemaName, tableName);
    }

    public Map<String, String> getIndexProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, INDEX_SQL + "and indname = ?", schemaName, tableName, name);
    }

    /**
     * Matching by name prefix lets group node types map too. Names starting PRIMARY_KEY give P and
     * names starting FOREIGN_KEY give F. Every other type, unique keys included, falls through to
     * U.
     */
    private static String typeCode(TreeMrType type) {
        String name = type.name();
        return name.startsWith("PRIMARY_KEY") ? "P" : name.startsWith("FOREIGN_KEY") ? "F" : "U";
    }
}
