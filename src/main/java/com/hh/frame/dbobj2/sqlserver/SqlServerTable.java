/*
 * Reads column, index and constraint rows for one SQL Server table through catalog views, locating
 * the table by an object_id built from the schema and table names. Every query embeds TABLE_ID, so
 * schemaName and tableName are always bound first and any type code or name filter follows.
 * Constraint queries turn a tree node type into a sys.objects type code through typeCode.
 */
package com.hh.frame.dbobj2.sqlserver;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.TabObjEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 表的列、索引和约束的属性行
 */
public class SqlServerTable {

    /**
     * 表的 object_id，参数为模式名和表名
     */
    static final String TABLE_ID = "object_id(quotename(?) + '.' + quotename(?))";

    /**
     * Bit columns are cast to int so the maps hold 0 or 1; default_value is the default
     * constraint's text from object_definition, and it is null when the column has no default.
     */
    private static final String COLUMN_SQL = "select c.column_id as id, c.name as column_name, c.max_length as length, c.precision, "
            + "c.scale, cast(c.is_nullable as int) as is_null_value, type_name(c.user_type_id) as column_type, "
            + "cast(c.is_identity as int) as auto_increment, object_definition(c.default_object_id) as default_value "
            + "from sys.columns c where c.object_id = " + TABLE_ID + " ";

    /**
     * The for xml path subquery concatenates ",name" pieces in key_ordinal order, and stuff
     * removes the leading comma, so ",a,b" becomes "a,b". The name filter drops nameless rows,
     * such as a heap's.
     */
    private static final String INDEX_SQL = "select i.index_id as id, i.name as index_name, stuff((select ',' + c.name "
            + "from sys.index_columns ic join sys.columns c on c.object_id = ic.object_id and c.column_id = ic.column_id "
            + "where ic.object_id = i.object_id and ic.index_id = i.index_id order by ic.key_ordinal for xml path('')), 1, 1, '') "
            + "as column_name, cast(i.is_unique as int) as is_unique, cast(i.is_disabled as int) as is_disabled, "
            + "cast(i.allow_row_locks as int) as allow_row_locks, cast(i.allow_page_locks as int) as allow_page_locks, "
            + "i.type_desc as index_type from sys.indexes i where i.object_id = " + TABLE_ID + " and i.name is not null ";

    /**
     * The left join fills definition only for check constraints and leaves it null for other
     * kinds; the type code is bound right after the two TABLE_ID parameters.
     */
    private static final String CONSTRAINT_SQL = "select o.name, object_name(o.parent_object_id) as table_name, "
            + "schema_name(o.schema_id) as schema_name, o.create_date as create_time, o.modify_date as alter_time, "
            + "o.type_desc as type, ck.definition from sys.objects o left join sys.check_constraints ck on ck.object_id = o.object_id "
            + "where o.parent_object_id = " + TABLE_ID + " and o.type = ? ";

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public SqlServerTable(Connection conn, String schemaName, String tableName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public List<Map<String, String>> getAllColumn() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, COLUMN_SQL + "order by c.column_id", schemaName, tableName);
    }

    public Map<String, String> getColumnProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, COLUMN_SQL + "and c.name = ?", schemaName, tableName, name);
    }

    public List<Map<String, String>> getAllIndex() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, INDEX_SQL + "order by i.name", schemaName, tableName);
    }

    public Map<String, String> getIndexProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, INDEX_SQL + "and i.name = ?", schemaName, tableName, name);
    }

    /**
     * 某一类约束，type 为 CHECK_KEY、FOREIGN_KEY、PRIMARY_KEY、UNIQUE_KEY 或其组
     */
    public List<Map<String, String>> getAllConstraint(TreeMrType type) throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, CONSTRAINT_SQL + "order by o.name", schemaName, tableName, typeCode(type));
    }

    public Map<String, String> getConstraintProp(TreeMrType type, String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, CONSTRAINT_SQL + "and o.name = ?", schemaName, tableName, typeCode(type), name);
    }

    private static String typeCode(TreeMrType type) {
        // Removing _GROUP lets a group node and a single node share one code, so PRIMARY_KEY_GROUP
        // and PRIMARY_KEY both map to PK.
        String name = type.name().replace("_GROUP", "");
        // Any name other than the three listed falls through to UK.
        TabObjEnum obj = name.equals("CHECK_KEY") ? TabObjEnum.CK : name.equals("FOREIGN_KEY") ? TabObjEnum.FK
                : name.equals("PRIMARY_KEY") ? TabObjEnum.PK : TabObjEnum.UK;
        // The value compared with o.type is the enum's SQL Server spelling of the kind.
        return TabObjEnum.getDBTypeName(obj, DBTypeEnum.sqlserver);
    }
}
