/*
 * Reads one Oracle table's metadata from the all_* dictionary views as lists of string maps:
 * columns in column_id order, indexes and constraints by name, plus the table DDL. OraIndex reuses
 * getAllIndex for its property lookup and relies on its aliases.
 */
package com.hh.frame.dbobj2.ora.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 表：列、索引、约束和建表语句
 */
public class OraTable {

    private final Connection conn;

    private final String owner;

    private final String tableName;

    public OraTable(Connection conn, String owner, String tableName) {
        this.conn = conn;
        this.owner = owner;
        this.tableName = tableName;
    }

    /**
     * 列：is_null_value 为 Y 或 N
     */
    public List<Map<String, String>> getAllColumn() throws SQLException {
        // The left join keeps columns that have no comment row, and comment is then null.
        return SqlQueryUtil.selectStrMapList(conn, "select c.column_name, c.data_type, c.nullable as is_null_value, "
                + "c.data_default as default_value, m.comments as comment from all_tab_columns c left join all_col_comments m "
                + "on m.owner = c.owner and m.table_name = c.table_name and m.column_name = c.column_name "
                + "where c.owner = ? and c.table_name = ? order by c.column_id", owner, tableName);
    }

    public List<String> getColumnNameList() throws SQLException {
        return SqlQueryUtil.selectOneColumn(conn, "select column_name from all_tab_columns where owner = ? and table_name = ? "
                + "order by column_id", owner, tableName);
    }

    /**
     * 索引：column_name 为按顺序以逗号连接的列名
     */
    public List<Map<String, String>> getAllIndex() throws SQLException {
        // oid comes from a left join to all_objects, so it is null when no INDEX object row
        // matches; column_name joins the index columns by column_position, giving for example
        // "LAST_NAME,FIRST_NAME". The filter is on table_owner, so indexes on this table owned by
        // other users are included.
        return SqlQueryUtil.selectStrMapList(conn, "select o.object_id as oid, i.index_name, i.table_name, i.index_type as type, "
                + "i.uniqueness, (select listagg(c.column_name, ',') within group (order by c.column_position) from all_ind_columns c "
                + "where c.index_owner = i.owner and c.index_name = i.index_name) as column_name from all_indexes i "
                + "left join all_objects o on o.owner = i.owner and o.object_name = i.index_name and o.object_type = 'INDEX' "
                + "where i.table_owner = ? and i.table_name = ? order by i.index_name", owner, tableName);
    }

    /**
     * 约束：type 为 C 检查、P 主键、U 唯一、R 外键
     */
    public List<Map<String, String>> getAllConstraint() throws SQLException {
        // Rows of every constraint kind come back together; callers split them by the type column.
        return SqlQueryUtil.selectStrMapList(conn, "select constraint_name, constraint_type as type, deferrable, "
                + "search_condition as condition from all_constraints where owner = ? and table_name = ? order by constraint_name",
                owner, tableName);
    }

    public String getCreateSql() throws SQLException {
        // get_ddl takes the table name before the owner, and the first returned row is the result.
        return SqlQueryUtil.selectOneColumn(conn, "select dbms_metadata.get_ddl('TABLE', ?, ?) from dual", tableName, owner).get(0);
    }
}
