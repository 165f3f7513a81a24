/*
 * Lists a table's columns, indexes and other child objects, and rebuilds a CREATE TABLE statement
 * for it from the SQL Server catalog views. Every query finds the table by object id through the
 * shared TABLE_ID fragment, which takes schema then table as its two bind values. getCreateSql
 * makes four passes, for columns, key constraints, check constraints and foreign keys. Each pass
 * appends lines to one list, and the lines are comma-joined inside the CREATE TABLE body in that
 * order.
 */
package com.hh.frame.dbobj2.sqlserver.tab;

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
public class SqlTable {

    /**
     * Takes two placeholders, so each use needs schema and table bound in that order. quotename
     * brackets each part before object_id resolves it.
     */
    private static final String TABLE_ID = "object_id(quotename(?) + '.' + quotename(?))";

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public SqlTable(Connection conn, String schemaName, String tableName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    /**
     * Binds the given schema, not the schemaName field, together with the field tableName. Columns
     * come back in definition order (column_id).
     */
    public List<String> getColumnNameList(String schema) throws SQLException {
        return SqlQueryUtil.selectOneColumn(conn, "select name from sys.columns where object_id = " + TABLE_ID
                + " order by column_id", schema, tableName);
    }

    /**
     * Only COLUMN and INDEX have their own queries. Every other kind is looked up in sys.objects
     * by the type code that TabObjEnum maps for sqlserver.
     */
    public List<String> getSubObjNames(TabObjEnum type) throws SQLException {
        switch (type) {
            case COLUMN:
                return getColumnNameList(schemaName);
            case INDEX:
                return SqlQueryUtil.selectOneColumn(conn, "select name from sys.indexes where object_id = " + TABLE_ID
                        + " and name is not null order by name", schemaName, tableName);
            // Unnamed index rows, which the INDEX branch excludes with "name is not null", do not
            // arise here, because the filter is on parent_object_id and the object type.
            default:
                return SqlQueryUtil.selectOneColumn(conn, "select name from sys.objects where parent_object_id = " + TABLE_ID
                        + " and type = ? order by name", schemaName, tableName, TabObjEnum.getDBTypeName(type, DBTypeEnum.sqlserver));
        }
    }

    /**
     * 建表语句：列（类型、长度、标识、默认值、空）、主键、唯一、检查和外键约束
     */
    public String getCreateSql() throws SQLException {
        List<String> lines = new ArrayList<>();
        // The identity seed and increment are per table, so the schema and table pair is bound
        // three times: twice for ident_seed and ident_incr, and once for TABLE_ID.
        for (Map<String, String> col : SqlQueryUtil.selectStrMapList(conn, "select c.name, type_name(c.user_type_id) as type, "
                + "c.max_length, c.precision, c.scale, cast(c.is_nullable as int) as is_nullable, cast(c.is_identity as int) as is_identity, "
                + "ident_seed(quotename(?) + '.' + quotename(?)) as seed, ident_incr(quotename(?) + '.' + quotename(?)) as incr, "
                + "object_definition(c.default_object_id) as def from sys.columns c where c.object_id = " + TABLE_ID
                + " order by c.column_id", schemaName, tableName, schemaName, tableName, schemaName, tableName)) {
            String type = col.get("type");
            String size = "";
            // For a type ending in char or binary, max_length -1 means (max). An n-prefixed type
            // stores two bytes per character, so nvarchar with max_length 40 becomes (20), while
            // varchar with 40 stays (40).
            if (type.endsWith("char") || type.endsWith("binary")) {
                size = "(" + ("-1".equals(col.get("max_length")) ? "max" : type.startsWith("n")
                        ? Integer.parseInt(col.get("max_length")) / 2 : col.get("max_length")) + ")";
            } else if ("decimal".equals(type) || "numeric".equals(type)) {
                size = "(" + col.get("precision") + "," + col.get("scale") + ")";
            }
            // Builds a line such as [id] int IDENTITY(1,1) NOT NULL. The default text from
            // object_definition is appended as it is, with its own parentheses.
            lines.add(quote(col.get("name")) + " " + type + size
                    + ("1".equals(col.get("is_identity")) ? " IDENTITY(" + col.get("seed") + "," + col.get("incr") + ")" : "")
                    + (col.get("def") == null ? "" : " DEFAULT " + col.get("def"))
                    + ("1".equals(col.get("is_nullable")) ? " NULL" : " NOT NULL"));
        }
        // The stuff(... for xml path('')) subquery builds ",[a],[b]" from the index key columns in
        // key order, then removes the first character, giving "[a],[b]". Primary keys sort before
        // unique keys, because k.type PK sorts before UQ.
        for (Map<String, String> key : SqlQueryUtil.selectStrMapList(conn, "select k.name, k.type, i.type_desc, stuff((select ',' + "
                + "quotename(c.name) from sys.index_columns ic join sys.columns c on c.object_id = ic.object_id and c.column_id = ic.column_id "
                + "where ic.object_id = k.parent_object_id and ic.index_id = k.unique_index_id order by ic.key_ordinal for xml path('')), 1, 1, '') "
                + "as cols from sys.key_constraints k join sys.indexes i on i.object_id = k.parent_object_id and i.index_id = k.unique_index_id "
                + "where k.parent_object_id = " + TABLE_ID + " order by k.type, k.name", schemaName, tableName)) {
            // type_desc comes from sys.indexes, for example CLUSTERED or NONCLUSTERED, and lands
            // between the key kind and the column list.
            lines.add("CONSTRAINT " + quote(key.get("name")) + ("PK".equals(key.get("type")) ? " PRIMARY KEY " : " UNIQUE ")
                    + key.get("type_desc") + " (" + key.get("cols") + ")");
        }
        for (Map<String, String> ck : SqlQueryUtil.selectStrMapList(conn, "select name, definition from sys.check_constraints "
                + "where parent_object_id = " + TABLE_ID + " order by name", schemaName, tableName)) {
            // The check definition is used as the catalog stores it, already wrapped in
            // parentheses.
            lines.add("CONSTRAINT " + quote(ck.get("name")) + " CHECK " + ck.get("definition"));
        }
        // Local and referenced column lists are built separately, both ordered by
        // constraint_column_id, so position n in one list pairs with position n in the other.
        for (Map<String, String> fk : SqlQueryUtil.selectStrMapList(conn, "select f.name, quotename(schema_name(r.schema_id)) + '.' + "
                + "quotename(r.name) as ref_table, stuff((select ',' + quotename(col_name(fc.parent_object_id, fc.parent_column_id)) "
                + "from sys.foreign_key_columns fc where fc.constraint_object_id = f.object_id order by fc.constraint_column_id "
                + "for xml path('')), 1, 1, '') as cols, stuff((select ',' + quotename(col_name(fc.referenced_object_id, "
                + "fc.referenced_column_id)) from sys.foreign_key_columns fc where fc.constraint_object_id = f.object_id "
                + "order by fc.constraint_column_id for xml path('')), 1, 1, '') as ref_cols, f.delete_referential_action_desc as on_delete, "
                + "f.update_referential_action_desc as on_update from sys.foreign_keys f join sys.objects r on r.object_id = f.referenced_object_id "
                + "where f.parent_object_id = " + TABLE_ID + " order by f.name", schemaName, tableName)) {
            // The referential action descriptions use underscores, so NO_ACTION becomes NO ACTION
            // and SET_NULL becomes SET NULL.
            lines.add("CONSTRAINT " + quote(fk.get("name")) + " FOREIGN KEY (" + fk.get("cols") + ") REFERENCES " + fk.get("ref_table")
                    + " (" + fk.get("ref_cols") + ") ON DELETE " + fk.get("on_delete").replace('_', ' ')
                    + " ON UPDATE " + fk.get("on_update").replace('_', ' '));
        }
        // Every line is indented four spaces and separated by a comma and a newline. With no
        // columns and no constraints the body is an empty line between the parentheses.
        return "CREATE TABLE " + quote(schemaName) + "." + quote(tableName) + " (\n    " + String.join(",\n    ", lines) + "\n);";
    }

    /**
     * Doubles any closing bracket, so a]b becomes [a]]b].
     */
    private static String quote(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }
}
