/*
 * Reads the objects and types of one schema in the current database. Object lists and properties
 * come from sys.objects, filtered by the type codes that SqlSessionEnum maps from a tree node
 * type; user types come from sys.types; and DDL is delegated to SqlSessionObj. The schema name is
 * the first bound parameter in each query here.
 */
package com.hh.frame.dbobj2.sqlserver;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 模式下的对象列表与属性
 */
public class SqlServerSchema {

    /**
     * Through coalesce, the owner falls back to the schema owner when the object has no principal
     * of its own.
     */
    private static final String OBJ_SQL = "select o.object_id as id, o.name, schema_name(o.schema_id) as schema_name, "
            + "user_name(coalesce(o.principal_id, s.principal_id)) as owner, o.create_date as create_time, o.modify_date as alter_time, "
            + "o.type_desc as type from sys.objects o join sys.schemas s on s.schema_id = o.schema_id where o.schema_id = schema_id(?) ";

    /**
     * Bit columns are cast to int so the string maps hold 0 or 1.
     */
    private static final String TYPE_SQL = "select t.user_type_id as id, t.name as type_name, schema_name(t.schema_id) as schema_name, "
            + "type_name(t.system_type_id) as base_type, t.max_length as length, t.precision, t.scale, "
            + "cast(t.is_nullable as int) as is_null_value, cast(t.is_user_defined as int) as is_user_defined "
            + "from sys.types t where t.schema_id = schema_id(?) ";

    private final Connection conn;

    private final String schemaName;

    public SqlServerSchema(Connection conn, String schemaName) {
        this.conn = conn;
        this.schemaName = schemaName;
    }

    /**
     * 某一组对象，如 TABLE_GROUP 下的全部表
     */
    public List<Map<String, String>> getAllChild(TreeMrType type) throws SQLException {
        // objTypes is pasted into the IN list as a fixed list of quoted literals from the enum,
        // and only schemaName is bound; for example, TABLE_GROUP maps to table and its 'U'.
        return SqlQueryUtil.selectStrMapList(conn, OBJ_SQL + "and o.type in (" + SqlSessionEnum.of(type).objTypes + ") order by o.name",
                schemaName);
    }

    public Map<String, String> getChildProp(TreeMrType type, String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, OBJ_SQL + "and o.type in (" + SqlSessionEnum.of(type).objTypes + ") and o.name = ?",
                schemaName, name);
    }

    public String getChildCreateSql(TreeMrType type, String name) throws SQLException {
        // A tree type whose name, after removing _GROUP and lowering case, matches no enum
        // constant makes valueOf throw IllegalArgumentException.
        return new SqlSessionObj(conn, schemaName, SqlSessionEnum.of(type), name).getCreateSql();
    }

    public List<Map<String, String>> getAllType() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, TYPE_SQL + "order by t.name", schemaName);
    }

    public Map<String, String> getTypeProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, TYPE_SQL + "and t.name = ?", schemaName, name);
    }
}
