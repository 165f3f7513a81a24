/*
 * Shared lookup for a table's primary-key, unique and foreign-key constraints. Subclasses only fix
 * constraintType.
 */
package com.hh.frame.dbobj2.mysql.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 表的一类键约束，constraintType 为 PRIMARY KEY、UNIQUE 或 FOREIGN KEY
 */
abstract class MysqlKey {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    private final String constraintType;

    MysqlKey(Connection conn, String schemaName, String tableName, String constraintType) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.constraintType = constraintType;
    }

    /**
     * 约束的属性：列名按顺序以逗号连接；外键另有被引用的表、列和更新、删除规则
     */
    public Map<String, String> getProp(String name) throws SQLException {
        // Left joins keep a constraint row even without key-column or referential rows. Grouping
        // collapses the per-column rows into one, so a composite key on a then b gives column_name
        // a,b. max() takes the single referenced schema, table and rules, which stay null for keys
        // that are not foreign keys.
        return SqlQueryUtil.selectOneStrMap(conn, "select tc.constraint_name, tc.constraint_schema, tc.table_name, tc.constraint_type, "
                + "group_concat(k.column_name order by k.ordinal_position) as column_name, max(k.referenced_table_schema) "
                + "as referenced_table_schema, max(k.referenced_table_name) as referenced_table_name, "
                + "group_concat(k.referenced_column_name order by k.ordinal_position) as referenced_column_name, "
                + "max(rc.update_rule) as update_rule, max(rc.delete_rule) as delete_rule from information_schema.table_constraints tc "
                + "left join information_schema.key_column_usage k on k.constraint_schema = tc.constraint_schema "
                + "and k.table_name = tc.table_name and k.constraint_name = tc.constraint_name "
                + "left join information_schema.referential_constraints rc on rc.constraint_schema = tc.constraint_schema "
                + "and rc.table_name = tc.table_name and rc.constraint_name = tc.constraint_name "
                + "where tc.table_schema = ? and tc.table_name = ? and tc.constraint_type = ? and tc.constraint_name = ? "
                + "group by tc.constraint_name, tc.constraint_schema, tc.table_name, tc.constraint_type",
                schemaName, tableName, constraintType, name);
    }
}
