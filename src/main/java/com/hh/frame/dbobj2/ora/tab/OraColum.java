/*
 * Reads one column of one table from all_tab_columns, together with its comment from
 * all_col_comments, as a single row of string values keyed by the aliases.
 */
package com.hh.frame.dbobj2.ora.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 表的列：type 为类型名，length、precision、scale 分别为长度、精度、小数位，is_null_value 为 Y 或 N
 */
public class OraColum {

    private final Connection conn;

    private final String owner;

    private final String tableName;

    public OraColum(Connection conn, String owner, String tableName) {
        this.conn = conn;
        this.owner = owner;
        this.tableName = tableName;
    }

    public Map<String, String> getProp(String columnName) throws SQLException {
        // The left join keeps the column when it has no comment row, leaving comment null; owner,
        // table and column are matched exactly as passed.
        return SqlQueryUtil.selectOneStrMap(conn, "select c.column_name, c.data_type as type, c.data_length as length, "
                + "c.data_precision as precision, c.data_scale as scale, c.nullable as is_null_value, c.data_default as default_value, "
                + "m.comments as comment from all_tab_columns c left join all_col_comments m on m.owner = c.owner "
                + "and m.table_name = c.table_name and m.column_name = c.column_name "
                + "where c.owner = ? and c.table_name = ? and c.column_name = ?", owner, tableName, columnName);
    }
}
