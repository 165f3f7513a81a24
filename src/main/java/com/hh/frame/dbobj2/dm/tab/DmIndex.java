/*
 * Reads a DM table's indexes through the Oracle implementation, passing schema, table and the
 * index names straight through.
 */
package com.hh.frame.dbobj2.dm.tab;

import com.hh.frame.dbobj2.ora.tab.OraIndex;

import java.sql.Connection;
import java.util.List;

/**
 * 表的索引，取自与 Oracle 同名的数据字典视图
 */
public class DmIndex extends OraIndex {

    public DmIndex(Connection conn, String schemaName, String tableName, List<String> names) {
        super(conn, schemaName, tableName, names);
    }
}
