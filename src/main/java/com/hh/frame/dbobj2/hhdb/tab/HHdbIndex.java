/*
 * Picks the named indexes out of HHdbTable.getAllIndex, which returns every index of the table
 * ordered by name, including indexes that back constraints. getProp gives the first match or an
 * empty map, and getCreateSqls turns each match's server-generated definition into a statement.
 */
package com.hh.frame.dbobj2.hhdb.tab;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 表的索引
 */
public class HHdbIndex {

    private final HHdbTable table;

    private final List<String> names;

    public HHdbIndex(Connection conn, String schemaName, String tableName, List<String> names, HHdbPgsqlPrefixEnum prefix) {
        this.table = new HHdbTable(conn, schemaName, tableName, prefix);
        this.names = names;
    }

    private List<Map<String, String>> rows() throws SQLException {
        return table.getAllIndex().stream().filter(row -> names.contains(row.get("index_name"))).collect(Collectors.toList());
    }

    /**
     * 第一个索引的属性
     */
    public Map<String, String> getProp() throws SQLException {
        return rows().stream().findFirst().orElseGet(HashMap::new);
    }

    public List<String> getCreateSqls() throws SQLException {
        // Returns an empty list when no name matches.
        return rows().stream().map(row -> row.get("definition") + ";").collect(Collectors.toList());
    }
}
