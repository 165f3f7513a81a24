/*
 * Reuses the Oracle table queries for columns, constraints and indexes. It adds a property query
 * joining ALL_TABLES to ALL_TAB_COMMENTS and replaces the creation SQL with DM's TABLEDEF
 * function.
 */
package com.hh.frame.dbobj2.dm.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.ora.tab.OraTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 表：列、约束、索引同 Oracle；建表语句取自达梦的 TABLEDEF
 */
public class DmTable extends OraTable {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public DmTable(Connection conn, String schemaName, String tableName) {
        super(conn, schemaName, tableName);
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public Map<String, String> getProp() throws SQLException {
        // The left join keeps a table that has no comment row, with comment then null.
        return SqlQueryUtil.selectOneStrMap(conn, "select t.owner, t.table_name, t.tablespace_name as table_space, t.num_rows as table_rows, "
                + "t.status, c.comments as comment from all_tables t left join all_tab_comments c on c.owner = t.owner "
                + "and c.table_name = t.table_name where t.owner = ? and t.table_name = ?", schemaName, tableName);
    }

    @Override
    public String getCreateSql() throws SQLException {
        // TABLEDEF gets schema and table as bind values, and the first returned value is the full
        // DDL text.
        return SqlQueryUtil.selectOneColumn(conn, "select tabledef(?, ?)", schemaName, tableName).get(0);
    }
}
