/*
 * Reads a DM table's columns through the Oracle implementation with the same arguments.
 */
package com.hh.frame.dbobj2.dm.tab;

import com.hh.frame.dbobj2.ora.tab.OraColum;

import java.sql.Connection;

/**
 * 表的列，取自与 Oracle 同名的数据字典视图
 */
public class DmColum extends OraColum {

    public DmColum(Connection conn, String schemaName, String tableName) {
        super(conn, schemaName, tableName);
    }
}
