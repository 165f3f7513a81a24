/*
 * Base for per-database column editing. The static getColumn factory picks a subclass by
 * DBTypeEnum and then stores the connection and type on it. Subclasses supply the lists of type
 * names and build SQL text for adding, renaming and altering a column. renameColumn then runs the
 * rename SQL on the stored connection. getColumnProp(Map) converts a subclass's raw property map
 * into the keys the editor uses, so an instance must come from getColumn (or have conn set) before
 * renameColumn is called.
 */
package com.hh.frame.create_dbobj.column;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AbsColumn
 * @description 列修改公共方法
 **/
public abstract class AbsColumn {

    /**
     * The connection and type passed to the getColumn call that made this instance.
     */
    public Connection conn;
    public DBTypeEnum dbTypeEnum;

    /**
     * Seven DBTypeEnum values map to a subclass, and any other value returns null, so callers must
     * check the result.
     */
    public static AbsColumn getColumn(Connection conn, DBTypeEnum dbTypeEnum){
        AbsColumn column;
        switch (dbTypeEnum) {
            case hhdb:
                column = new HhdbColumn();
                break;
            case pgsql:
                column = new PgsqlColumn();
                break;
            case oracle:
                column = new OracleColumn();
                break;
            case mysql:
                column = new MysqlColumn();
                break;
            case sqlserver:
                column = new SqlServerColumn();
                break;
            case db2:
                column = new Db2Column();
                break;
            case dm:
                column = new DmColumn();
                break;
            default:
                // Returning here skips the field assignments, because no instance exists for an
                // unsupported type.
                return null;
        }
        // The fields are set after construction because every subclass is built with its
        // no-argument constructor.
        column.conn = conn;
        column.dbTypeEnum = dbTypeEnum;
        return column;
    }

    public abstract List<String> getColTypes();

    public abstract List<String> getNeedLengthType();

    public abstract List<String> getNeedPsType();

    // 默认列类型
    public abstract String getDefaultType();

    // 需要default的值的列类型
    public List<String> getNeedValueType(){
        // This is empty by default, as are the lists below, so a database that doesn't override a
        // list has no types in that category.
        return new ArrayList<>();
    };

    // zerofill类型
    public List<String> getZeroFillType(){
        return new ArrayList<>();
    };

    // unsigned类型
    public List<String> getUnsignedType(){
        return new ArrayList<>();
    };

    // 自增的列类型
    public List<String> getAutoIncreaseType(){
        return new ArrayList<>();
    };

    // hhdb中是否具有scale属性
    public List<String> getNoScaleType(){
        return new ArrayList<>();
    };

    // 重命名列
    public abstract String getRenameColumnSql(String schemaName, String tabName, String oldName, String newName) throws Exception;

    // 添加列
    public abstract String getAddColSql(String schema, String tabName, String colName, String type, String defaultValue, String notNullValue, String comment, boolean isAutoIn);

    // 获取列属性
    public abstract Map<String, String> getColumnProp(Connection conn, String schemaName, String tabName, String columnName) throws SQLException;
    /**
     * Renames the keys: comment becomes annotation, default_value becomes default, and type
     * becomes col_type, while not_null is copied as is. A key missing from props becomes a null
     * value.
     */
    public Map<String, String> getColumnProp(Map<String, String> props) {
        Map<String, String> data = new HashMap<>();
        data.put("annotation", props.get("comment"));
        data.put("default", props.get("default_value"));
        data.put("not_null", props.get("not_null"));
        data.put("col_type", props.get("type"));
        // auto is "true" only when extra is exactly "auto_increment". A null or any other value
        // gives "false".
        data.put("auto", "auto_increment".equals(props.get("extra")) + "");
        return data;
    };

    // 修改列
    public abstract String getUpdateSql(Map<String, String> oldValues, Map<String, String> newValues, String type, boolean isAuto);

    /**
     * Runs on the connection given to getColumn for this instance.
     */
    public void renameColumn(String schema, String table, String column, String newColumn) throws Exception {
        // The SQL comes from the subclass, and any exception from building or running it is passed
        // on to the caller.
        SqlExeUtil.executeUpdate(conn, getRenameColumnSql(schema, table, column, newColumn));
    }

}
