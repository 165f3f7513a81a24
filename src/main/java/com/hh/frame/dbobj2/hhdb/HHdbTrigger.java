/*
 * Finds one trigger of a table by name among the rows from HHdbTable.getAllTrigger and returns its
 * definition as a statement. The prefix is not passed in; it is obtained from the connection on
 * every call.
 */
package com.hh.frame.dbobj2.hhdb;

import com.hh.frame.dbobj2.hhdb.tab.HHdbTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表的触发器，前缀由连接判断
 */
public class HHdbTrigger {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    private final String name;

    public HHdbTrigger(Connection conn, String schemaName, String tableName, String name) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.name = name;
    }

    public Map<String, String> getProp() throws SQLException {
        // A name that matches no row gives an empty map.
        return new HHdbTable(conn, schemaName, tableName, HHdbObjSqlUtil.getPrefix(conn)).getAllTrigger().stream()
                .filter(row -> name.equals(row.get("trigger_name"))).findFirst().orElseGet(HashMap::new);
    }

    public String getCreateSql() throws SQLException {
        return getProp().get("definition") + ";";
    }
}
