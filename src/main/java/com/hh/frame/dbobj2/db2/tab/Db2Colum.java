/*
 * Reads one Db2 column's attributes from SYSCAT.COLUMNS for the schema and table fixed at
 * construction and the column name given per call.
 */
package com.hh.frame.dbobj2.db2.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 表的列：type 为类型名，is_null_value 为 Y 或 N，auto_increment 为标识列时为 Y
 */
public class Db2Colum {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public Db2Colum(Connection conn, String schemaName, String tableName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public Map<String, String> getProp(String columnName) throws SQLException {
        // The type is the bare type name. Length and scale come back separately, so a caller
        // rebuilds for example DECIMAL(10,2) from type DECIMAL, length 10 and scale 2.
        return SqlQueryUtil.selectOneStrMap(conn, "select colname as column_name, typename as type, length, scale, default as default_value, "
                + "nulls as is_null_value, identity as auto_increment, remarks as comment from syscat.columns "
                + "where tabschema = ? and tabname = ? and colname = ?", schemaName, tableName, columnName);
    }
}
