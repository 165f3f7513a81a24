/*
 * Primary-key variant of OraConstraint, fixing the constraint type to P.
 */
package com.hh.frame.dbobj2.ora.tab;

import java.sql.Connection;
import java.util.List;

/**
 * 表的主键
 */
public class OraPk extends OraConstraint {

    public OraPk(Connection conn, String owner, String tableName, List<String> names) {
        super(conn, owner, tableName, names, "P");
    }
}
