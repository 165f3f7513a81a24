/*
 * Reads a DM table's check constraints through the Oracle implementation, passing schema, table
 * and constraint names straight through.
 */
package com.hh.frame.dbobj2.dm.tab;

import com.hh.frame.dbobj2.ora.tab.OraCK;

import java.sql.Connection;
import java.util.List;

/**
 * 表的检查约束，取自与 Oracle 同名的数据字典视图
 */
public class DmCK extends OraCK {

    public DmCK(Connection conn, String schemaName, String tableName, List<String> names) {
        super(conn, schemaName, tableName, names);
    }
}
