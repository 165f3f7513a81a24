/*
 * Foreign-key kind of MysqlKey, fixing the constraint type to FOREIGN KEY.
 */
package com.hh.frame.dbobj2.mysql.tab;

import java.sql.Connection;

/**
 * 表的外键
 */
public class MysqlFK extends MysqlKey {

    public MysqlFK(Connection conn, String schemaName, String tableName) {
        super(conn, schemaName, tableName, "FOREIGN KEY");
    }
}
