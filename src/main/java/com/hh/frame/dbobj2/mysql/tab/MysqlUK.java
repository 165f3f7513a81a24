/*
 * Unique-constraint kind of MysqlKey, fixing the constraint type to UNIQUE.
 */
package com.hh.frame.dbobj2.mysql.tab;

import java.sql.Connection;

/**
 * 表的唯一约束
 */
public class MysqlUK extends MysqlKey {

    public MysqlUK(Connection conn, String schemaName, String tableName) {
        super(conn, schemaName, tableName, "UNIQUE");
    }
}
