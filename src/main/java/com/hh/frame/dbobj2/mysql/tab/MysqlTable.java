/*
 * Reads the parts of one MySQL table: columns, indexes, triggers and constraints from
 * information_schema, and its CREATE TABLE text through MysqlSessionObj. Every query binds the
 * schema first and the table name second. getSubObjNames reduces the column, index or constraint
 * lists to plain names for one TabObjEnum kind.
 */
package com.hh.frame.dbobj2.mysql.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.mysql.MysqlSessionEnum;
import com.hh.frame.dbobj2.mysql.MysqlSessionObj;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表：列、索引、触发器、约束和建表语句
 */
public class MysqlTable {

    /**
     * Ends with a space so an order-by or an extra and-condition can be appended. getTriggerProp
     * binds the trigger name as the third parameter.
     */
    private static final String TRIGGER_SQL = "select trigger_name, event_object_table as table_name, action_timing, "
            + "event_manipulation, action_statement as definition, definer, created, sql_mode from information_schema.triggers "
            + "where event_object_schema = ? and event_object_table = ? ";

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public MysqlTable(Connection conn, String schemaName, String tableName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public List<Map<String, String>> getAllColumn() throws SQLException {
        // Ordered by ordinal_position, so columns come in table-definition order.
        return SqlQueryUtil.selectStrMapList(conn, "select column_name, table_name, column_default, is_nullable, data_type, "
                + "character_maximum_length, character_octet_length, numeric_precision, numeric_scale, column_type, column_comment, "
                + "extra from information_schema.columns where table_schema = ? and table_name = ? order by ordinal_position",
                schemaName, tableName);
    }

    /**
     * 每个索引一行，column_name 为按顺序以逗号连接的列名
     */
    public List<Map<String, String>> getAllIndex() throws SQLException {
        // Grouping is by index name, schema, type and uniqueness, so each index collapses to one
        // row. max() picks one collation, cardinality and comment from its column rows.
        return SqlQueryUtil.selectStrMapList(conn, "select index_name, index_schema, group_concat(column_name order by seq_in_index) "
                + "as column_name, max(collation) as collation, max(cardinality) as cardinality, index_type, non_unique, "
                + "max(index_comment) as comment from information_schema.statistics where table_schema = ? and table_name = ? "
                + "group by index_name, index_schema, index_type, non_unique order by index_name", schemaName, tableName);
    }

    public List<Map<String, String>> getAllTrigger() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, TRIGGER_SQL + "order by trigger_name", schemaName, tableName);
    }

    public Map<String, String> getTriggerProp(String triggerName) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, TRIGGER_SQL + "and trigger_name = ?", schemaName, tableName, triggerName);
    }

    /**
     * 约束，constraint_type 为 PRIMARY KEY、UNIQUE、FOREIGN KEY 或 CHECK
     */
    public List<Map<String, String>> getAllConstraint() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, "select constraint_name, constraint_schema, table_schema, table_name, "
                + "constraint_type from information_schema.table_constraints where table_schema = ? and table_name = ? "
                + "order by constraint_name", schemaName, tableName);
    }

    public List<String> getSubObjNames(TabObjEnum type) throws SQLException {
        List<String> names = new ArrayList<>();
        // Columns and indexes come from their own lists, keyed column_name or index_name, and keep
        // those lists' order.
        if (type == TabObjEnum.COLUMN || type == TabObjEnum.INDEX) {
            (type == TabObjEnum.COLUMN ? getAllColumn() : getAllIndex())
                    .forEach(row -> names.add(row.get(type == TabObjEnum.COLUMN ? "column_name" : "index_name")));
        } else {
            // Other kinds map through TabObjEnum to MySQL constraint type text, which must equal
            // constraint_type exactly for a constraint to be kept.
            String constraintType = TabObjEnum.getDBTypeName(type, DBTypeEnum.mysql);
            getAllConstraint().stream().filter(row -> constraintType.equals(row.get("constraint_type")))
                    .forEach(row -> names.add(row.get("constraint_name")));
        }
        return names;
    }

    public String getCreateSql() throws SQLException {
        // Delegates to the table kind of MysqlSessionObj, which runs SHOW CREATE TABLE on the
        // quoted schema and table.
        return new MysqlSessionObj(conn, schemaName, MysqlSessionEnum.table, tableName).getCreateSql();
    }
}
