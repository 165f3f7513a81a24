/*
 * Foreign-key variant of OraConstraint, fixing the constraint type to R.
 */
package com.hh.frame.dbobj2.ora.tab;

import java.sql.Connection;
import java.util.List;

/**
 * 表的外键
 */
public class OraFK extends OraConstraint {

    public OraFK(Connection conn, String owner, String tableName, List<String> names) {
        super(conn, owner, tableName, names, "R");
    }
}
