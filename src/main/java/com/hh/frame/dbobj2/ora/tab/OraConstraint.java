/*
 * Shared base for the per-kind constraint classes: each subclass fixes the all_constraints type
 * code, and an instance holds a list of constraint names on one table. getProp reads the row for
 * the first name only, while getAlterSqls fetches DDL for every name.
 */
package com.hh.frame.dbobj2.ora.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表的一类约束，type 为 P、U、C 或 R
 */
abstract class OraConstraint {

    private final Connection conn;

    private final String owner;

    private final String tableName;

    private final List<String> names;

    private final String type;

    OraConstraint(Connection conn, String owner, String tableName, List<String> names, String type) {
        this.conn = conn;
        this.owner = owner;
        this.tableName = tableName;
        this.names = names;
        this.type = type;
    }

    /**
     * 第一个约束的属性：列名按顺序以逗号连接，外键另有被引用的约束
     */
    public Map<String, String> getProp() throws SQLException {
        // Only names.get(0) is looked up, so the list must hold at least one name; column_name is
        // built by listagg in position order, so columns ID then CODE give "ID,CODE".
        return SqlQueryUtil.selectOneStrMap(conn, "select k.constraint_name, k.constraint_type as type, k.table_name, k.status, "
                + "k.deferrable, k.deferred, k.validated, k.search_condition as condition, k.r_owner, k.r_constraint_name, k.delete_rule, "
                + "(select listagg(c.column_name, ',') within group (order by c.position) from all_cons_columns c "
                + "where c.owner = k.owner and c.constraint_name = k.constraint_name) as column_name from all_constraints k "
                + "where k.owner = ? and k.table_name = ? and k.constraint_type = ? and k.constraint_name = ?",
                owner, tableName, type, names.get(0));
    }

    /**
     * 添加约束的语句
     */
    public List<String> getAlterSqls() throws SQLException {
        List<String> sqls = new ArrayList<>();
        for (String name : names) {
            // Foreign keys are requested as REF_CONSTRAINT and all other kinds as CONSTRAINT; one
            // statement is fetched per name, in list order, taking the first row each time.
            sqls.add(SqlQueryUtil.selectOneColumn(conn, "select dbms_metadata.get_ddl(?, ?, ?) from dual",
                    "R".equals(type) ? "REF_CONSTRAINT" : "CONSTRAINT", name, owner).get(0));
        }
        return sqls;
    }
}
