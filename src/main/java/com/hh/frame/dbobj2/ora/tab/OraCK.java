/*
 * Check-constraint variant of OraConstraint: C is passed as the constraint type filter.
 */
package com.hh.frame.dbobj2.ora.tab;

import java.sql.Connection;
import java.util.List;

/**
 * 表的检查约束
 */
public class OraCK extends OraConstraint {

    public OraCK(Connection conn, String owner, String tableName, List<String> names) {
        super(conn, owner, tableName, names, "C");
    }
}
