/*
 * Shared base for the table constraint kinds. Each subclass fixes a contype letter. Every call
 * reads the table's constraints again through HHdbTable and keeps only the rows with that letter
 * whose names are in the given list, in constraint-name order.
 */
package com.hh.frame.dbobj2.hhdb.tab;

import static com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil.quote;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 表的一类约束，contype 为 p、u、c 或 f
 */
abstract class HHdbConstraint {

    private final HHdbTable table;

    private final String schemaName;

    private final String tableName;

    private final List<String> names;

    private final String contype;

    HHdbConstraint(Connection conn, String schemaName, String tableName, List<String> names, HHdbPgsqlPrefixEnum prefix, String contype) {
        this.table = new HHdbTable(conn, schemaName, tableName, prefix);
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.names = names;
        this.contype = contype;
    }

    /**
     * Rows of another kind, and names not in the list, are dropped; a name listed twice still
     * matches its catalog row only once.
     */
    private List<Map<String, String>> rows() throws SQLException {
        return table.getAllConstraint().stream()
                .filter(row -> contype.equals(row.get("contype")) && names.contains(row.get("constraint_name")))
                .collect(Collectors.toList());
    }

    /**
     * 第一个约束的属性
     */
    public Map<String, String> getProp() throws SQLException {
        return rows().stream().findFirst().orElseGet(HashMap::new);
    }

    /**
     * 添加约束的语句
     */
    public List<String> getAlterSqls() throws SQLException {
        // e.g. a row pk_t with definition PRIMARY KEY (id) on table s.t gives ALTER TABLE s.t ADD
        // CONSTRAINT pk_t PRIMARY KEY (id);, with each name passed through quote.
        return rows().stream().map(row -> "ALTER TABLE " + quote(schemaName) + "." + quote(tableName) + " ADD CONSTRAINT "
                + quote(row.get("constraint_name")) + " " + row.get("constraint_definition") + ";").collect(Collectors.toList());
    }
}
