/*
 * Unique-constraint variant of OraConstraint, fixing the constraint type to U.
 */
package com.hh.frame.dbobj2.ora.tab;

import java.sql.Connection;
import java.util.List;

/**
 * 表的唯一约束
 */
public class OraUK extends OraConstraint {

    public OraUK(Connection conn, String owner, String tableName, List<String> names) {
        super(conn, owner, tableName, names, "U");
    }
}
