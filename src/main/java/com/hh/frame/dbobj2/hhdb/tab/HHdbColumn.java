/*
 * Looks up one column of a table by name by scanning every row that HHdbTable.getAllColumn
 * returns. Each call runs the column query again, and the result is an empty map when no column
 * matches.
 */
package com.hh.frame.dbobj2.hhdb.tab;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表的列
 */
public class HHdbColumn {

    private final HHdbTable table;

    public HHdbColumn(Connection conn, String schemaName, String tableName, HHdbPgsqlPrefixEnum prefix) {
        this.table = new HHdbTable(conn, schemaName, tableName, prefix);
    }

    /**
     * 列的属性，键同 {@link HHdbTable#getAllColumn()}；没有该列时为空 map
     */
    public Map<String, String> getProp(String columnName) throws SQLException {
        return table.getAllColumn().stream().filter(row -> columnName.equals(row.get("column_name")))
                .findFirst().orElseGet(HashMap::new);
    }
}
