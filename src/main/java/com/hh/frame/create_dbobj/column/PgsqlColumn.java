/*
 * Provides column behaviour for the PostgreSQL dialect. The type list and the length types come
 * from HhDataTypeEnum. Precision types, rename, add, property reading and update SQL are delegated
 * to a new HhdbColumn created on each call, so the generated statements are HhdbColumn's.
 */
package com.hh.frame.create_dbobj.column;

import com.hh.frame.create_dbobj.table.hh.HhDataTypeEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PgsqlColumn extends AbsColumn {
    @Override
    public List<String> getColTypes() {
        List<String> types = new ArrayList<>();
        for (HhDataTypeEnum typeEnum : HhDataTypeEnum.values()) {
            types.add(typeEnum.name());
        }
        return types;
    }

    @Override
    public List<String> getNeedLengthType() {
        List<String> types = new ArrayList<>();
        // Only VARCHAR and CHAR take a single length here; this list is built locally rather than
        // taken from HhdbColumn.
        types.add(HhDataTypeEnum.VARCHAR.name());
        types.add(HhDataTypeEnum.CHAR.name());
        return types;
    }

    @Override
    public List<String> getNeedPsType() {
        return new HhdbColumn().getNeedPsType();
    }

    @Override
    public String getDefaultType() {
        return HhDataTypeEnum.SERIAL2.name();
    }

    @Override
    public String getRenameColumnSql(String schemaName, String tabName, String colName, String newName) {
        return new HhdbColumn().getRenameColumnSql(schemaName, tabName, colName, newName);
    }

    @Override
    public String getAddColSql(String schemaName, String tabName, String colName, String colType, String defVal, String iSNull, String annotation, boolean is_auto_in) {
        return new HhdbColumn().getAddColSql(schemaName, tabName, colName, colType, defVal, iSNull, annotation, is_auto_in);
    }

    @Override
    public Map<String, String> getColumnProp(Connection conn, String schemaName, String tabName, String colName) throws SQLException {
        // The connection is passed straight through, so HhdbColumn reads the column properties
        // with it.
        return new HhdbColumn().getColumnProp(conn,schemaName,tabName,colName);
    }

    @Override
    public String getUpdateSql(Map<String, String> tabColInfo, Map<String, String> map, String colType, boolean autoIncreate) {
        return new HhdbColumn().getUpdateSql(tabColInfo, map, colType, autoIncreate);
    }
}
