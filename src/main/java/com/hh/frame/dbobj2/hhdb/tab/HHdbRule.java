/*
 * Finds one rewrite rule of a table by name among the rows from HHdbTable.getAllRule and returns
 * its definition. The prefix is obtained from the connection on each call.
 */
package com.hh.frame.dbobj2.hhdb.tab;

import com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表的规则，前缀由连接判断
 */
public class HHdbRule {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    private final String name;

    public HHdbRule(Connection conn, String schemaName, String tableName, String name) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.name = name;
    }

    public Map<String, String> getProp() throws SQLException {
        return new HHdbTable(conn, schemaName, tableName, HHdbObjSqlUtil.getPrefix(conn)).getAllRule().stream()
                .filter(row -> name.equals(row.get("rule_name"))).findFirst().orElseGet(HashMap::new);
    }

    public String getCreateSql() throws SQLException {
        // The definition is returned as it is, with no semicolon appended, and a rule that is not
        // found gives null.
        return getProp().get("definition");
    }
}
