/*
 * Reads a DM table's primary key through the Oracle implementation, passing schema, table and
 * constraint names straight through.
 */
package com.hh.frame.dbobj2.dm.tab;

import com.hh.frame.dbobj2.ora.tab.OraPk;

import java.sql.Connection;
import java.util.List;

/**
 * 表的主键，取自与 Oracle 同名的数据字典视图
 */
public class DmPk extends OraPk {

    public DmPk(Connection conn, String schemaName, String tableName, List<String> names) {
        super(conn, schemaName, tableName, names);
    }
}
