/*
 * Primary keys of a table: the shared constraint logic, limited to the given names with contype p.
 */
package com.hh.frame.dbobj2.hhdb.tab;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;

import java.sql.Connection;
import java.util.List;

/**
 * 表的主键
 */
public class HHdbPk extends HHdbConstraint {

    public HHdbPk(Connection conn, String schemaName, String tableName, List<String> names, HHdbPgsqlPrefixEnum prefix) {
        super(conn, schemaName, tableName, names, prefix, "p");
    }
}
