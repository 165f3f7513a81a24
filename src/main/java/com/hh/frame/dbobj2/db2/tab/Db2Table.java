/*
 * Lists a Db2 table's column, index and constraint names, and rebuilds a CREATE TABLE script from
 * the SYSCAT views. getCreateSql collects body lines for columns, then primary and unique keys,
 * then foreign keys, then checks, and sets column comments aside. It assembles the statement once
 * all queries have run, appending the table comment and then the column comments. Every identifier
 * passes through quote, which wraps it in double quotes and doubles any double quote inside it.
 */
package com.hh.frame.dbobj2.db2.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.TabObjEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表：列、索引、约束的名称和建表语句
 */
public class Db2Table {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public Db2Table(Connection conn, String schemaName, String tableName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    /**
     * COLUMN and INDEX have their own catalog queries. Every other type is treated as a constraint
     * kind and mapped to its Db2 type code through TabObjEnum.getDBTypeName.
     */
    public List<String> getSubObjNames(TabObjEnum type) throws SQLException {
        switch (type) {
            case COLUMN:
                return SqlQueryUtil.selectOneColumn(conn, "select colname from syscat.columns where tabschema = ? and tabname = ? "
                        + "order by colno", schemaName, tableName);
            case INDEX:
                return SqlQueryUtil.selectOneColumn(conn, "select indname from syscat.indexes where tabschema = ? and tabname = ? "
                        + "order by indname", schemaName, tableName);
            default:
                return SqlQueryUtil.selectOneColumn(conn, "select constname from syscat.tabconst where tabschema = ? and tabname = ? "
                        + "and type = ? order by constname", schemaName, tableName, TabObjEnum.getDBTypeName(type, DBTypeEnum.db2));
        }
    }

    /**
     * 建表语句：列（类型、长度、非空、默认值、标识）、主键、唯一、外键、检查约束，以及表和列的注释
     */
    public String getCreateSql() throws SQLException {
        // The quoted schema.table name is reused in the CREATE line and in every COMMENT ON
        // statement.
        String fullName = quote(schemaName) + "." + quote(tableName);
        List<String> lines = new ArrayList<>();
        List<String> comments = new ArrayList<>();
        for (Map<String, String> col : SqlQueryUtil.selectStrMapList(conn, "select colname, typename, length, scale, nulls, default, "
                + "identity, generated, remarks from syscat.columns where tabschema = ? and tabname = ? order by colno", schemaName, tableName)) {
            // Trimmed so that the comparisons and the generated text below use the bare type name.
            String type = col.get("typename").trim();
            // Only DECIMAL gets precision and scale, so length 10 and scale 2 give (10,2). Names
            // containing CHAR, BINARY or GRAPHIC, or ending in LOB, get (length), as in
            // VARCHAR(50). All other types get no size.
            String size = "DECIMAL".equals(type) ? "(" + col.get("length") + "," + col.get("scale") + ")"
                    : type.contains("CHAR") || type.contains("BINARY") || type.contains("GRAPHIC") || type.endsWith("LOB")
                    ? "(" + col.get("length") + ")" : "";
            // nulls N adds NOT NULL, and a non-null default is appended verbatim after WITH
            // DEFAULT. identity Y adds GENERATED ALWAYS AS IDENTITY when generated is A, and
            // GENERATED BY DEFAULT AS IDENTITY otherwise.
            lines.add(quote(col.get("colname")) + " " + type + size + ("N".equals(col.get("nulls")) ? " NOT NULL" : "")
                    + (col.get("default") == null ? "" : " WITH DEFAULT " + col.get("default"))
                    + ("Y".equals(col.get("identity")) ? " GENERATED " + ("A".equals(col.get("generated")) ? "ALWAYS" : "BY DEFAULT")
                    + " AS IDENTITY" : ""));
            // Column comments are held back and emitted after the CREATE TABLE, because COMMENT ON
            // needs the table to exist. Single quotes in the remark are doubled.
            if (col.get("remarks") != null) {
                comments.add("COMMENT ON COLUMN " + fullName + "." + quote(col.get("colname")) + " IS '"
                        + col.get("remarks").replace("'", "''") + "';");
            }
        }
        // The listagg returns an already quoted list in key order, such as "ID", "NAME". Ordering
        // by t.type puts the primary key (P) before unique constraints (U).
        for (Map<String, String> key : SqlQueryUtil.selectStrMapList(conn, "select t.constname, t.type, (select listagg('\"' || "
                + "trim(k.colname) || '\"', ', ') within group (order by k.colseq) from syscat.keycoluse k where k.constname = t.constname "
                + "and k.tabschema = t.tabschema and k.tabname = t.tabname) as cols from syscat.tabconst t "
                + "where t.tabschema = ? and t.tabname = ? and t.type in ('P', 'U') order by t.type, t.constname", schemaName, tableName)) {
            lines.add("CONSTRAINT " + quote(key.get("constname")) + ("P".equals(key.get("type")) ? " PRIMARY KEY (" : " UNIQUE (")
                    + key.get("cols") + ")");
        }
        // SYSCAT.REFERENCES holds the foreign and referenced columns as padded strings, which
        // colList splits and quotes.
        for (Map<String, String> fk : SqlQueryUtil.selectStrMapList(conn, "select constname, fk_colnames, reftabschema, reftabname, "
                + "pk_colnames, deleterule, updaterule from syscat.references where tabschema = ? and tabname = ? order by constname",
                schemaName, tableName)) {
            lines.add("CONSTRAINT " + quote(fk.get("constname")) + " FOREIGN KEY (" + colList(fk.get("fk_colnames")) + ") REFERENCES "
                    + quote(fk.get("reftabschema").trim()) + "." + quote(fk.get("reftabname")) + " (" + colList(fk.get("pk_colnames"))
                    + ") ON DELETE " + rule(fk.get("deleterule")) + " ON UPDATE " + rule(fk.get("updaterule")));
        }
        // Only rows with type C are taken, and their stored condition text is wrapped in CHECK
        // (...).
        for (Map<String, String> ck : SqlQueryUtil.selectStrMapList(conn, "select constname, text from syscat.checks "
                + "where tabschema = ? and tabname = ? and type = 'C' order by constname", schemaName, tableName)) {
            lines.add("CONSTRAINT " + quote(ck.get("constname")) + " CHECK (" + ck.get("text") + ")");
        }
        // Body lines are joined by a comma, a newline and a four-space indent, so each column or
        // constraint sits on its own line inside the parentheses.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(fullName).append(" (\n    ")
                .append(String.join(",\n    ", lines)).append("\n);");
        List<String> remarks = SqlQueryUtil.selectOneColumn(conn, "select remarks from syscat.tables where tabschema = ? and tabname = ?",
                schemaName, tableName);
        // Both an empty result and a null remarks value skip the table comment.
        if (!remarks.isEmpty() && remarks.get(0) != null) {
            sql.append("\nCOMMENT ON TABLE ").append(fullName).append(" IS '").append(remarks.get(0).replace("'", "''")).append("';");
        }
        // Column comments follow the table comment, in column order.
        comments.forEach(c -> sql.append("\n").append(c));
        return sql.toString();
    }

    /**
     * SYSCAT.REFERENCES 中以空格补齐的列名串，如 "ID       NAME     "
     */
    private static String colList(String names) {
        // Trimming before the whitespace split avoids empty leading or trailing tokens. The quoted
        // names are joined with comma and space.
        List<String> cols = new ArrayList<>();
        for (String name : names.trim().split("\\s+")) {
            cols.add(quote(name));
        }
        return String.join(", ", cols);
    }

    private static String rule(String code) {
        // C, N and R map to CASCADE, SET NULL and RESTRICT. Any other code, null included, gives
        // NO ACTION.
        return "C".equals(code) ? "CASCADE" : "N".equals(code) ? "SET NULL" : "R".equals(code) ? "RESTRICT" : "NO ACTION";
    }

    private static String quote(String name) {
        // Embedded double quotes are doubled, so a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
