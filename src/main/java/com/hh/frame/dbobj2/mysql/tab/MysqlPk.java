/*
 * Primary-key kind of MysqlKey, fixing the constraint type to PRIMARY KEY.
 */
package com.hh.frame.dbobj2.mysql.tab;

import java.sql.Connection;

/**
 * 表的主键
 */
public class MysqlPk extends MysqlKey {

    public MysqlPk(Connection conn, String schemaName, String tableName) {
        super(conn, schemaName, tableName, "PRIMARY KEY");
    }
}
