/*
 * Holds a list of index names on one table; properties come from OraTable.getAllIndex and DDL from
 * dbms_metadata, one statement per name.
 */
package com.hh.frame.dbobj2.ora.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表的索引
 */
public class OraIndex {

    private final Connection conn;

    private final String owner;

    private final String tableName;

    private final List<String> names;

    public OraIndex(Connection conn, String owner, String tableName, List<String> names) {
        this.conn = conn;
        this.owner = owner;
        this.tableName = tableName;
        this.names = names;
    }

    /**
     * 第一个索引的属性
     */
    public Map<String, String> getProp() throws SQLException {
        // Rows arrive sorted by index_name, so "first" means the alphabetically first matching
        // index, not names.get(0); when nothing matches, an empty map is returned. Each call
        // re-runs the full index query.
        return new OraTable(conn, owner, tableName).getAllIndex().stream().filter(row -> names.contains(row.get("index_name")))
                .findFirst().orElseGet(HashMap::new);
    }

    public List<String> getCreateSqls() throws SQLException {
        List<String> sqls = new ArrayList<>();
        for (String name : names) {
            sqls.add(SqlQueryUtil.selectOneColumn(conn, "select dbms_metadata.get_ddl('INDEX', ?, ?) from dual", name, owner).get(0));
        }
        return sqls;
    }
}
