/*
 * Reads the attributes of one column of a MySQL table from information_schema.columns. Schema and
 * table are fixed at construction, and the column is chosen on each call.
 */
package com.hh.frame.dbobj2.mysql.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 表的列
 */
public class MysqlColum {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public MysqlColum(Connection conn, String schemaName, String tableName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    /**
     * 列的属性：type 为完整类型如 varchar(20)，is_null_value 为 YES 或 NO，extra 如 auto_increment
     */
    public Map<String, String> getProp(String columnName) throws SQLException {
        // Several columns are renamed for callers: column_default becomes default_value and
        // column_comment becomes comment. Schema, table and column are bound in that order.
        return SqlQueryUtil.selectOneStrMap(conn, "select column_name, column_type as type, data_type, is_nullable as is_null_value, "
                + "column_default as default_value, column_comment as comment, extra, character_set_name, collation_name "
                + "from information_schema.columns where table_schema = ? and table_name = ? and column_name = ?",
                schemaName, tableName, columnName);
    }
}
