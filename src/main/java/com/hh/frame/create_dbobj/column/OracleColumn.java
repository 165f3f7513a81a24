/*
 * Supplies Oracle column metadata and DDL to the shared AbsColumn logic. Its type lists are drawn
 * from OraDataTypeEnum, and it builds the ALTER TABLE and comment-on-column statements for adding,
 * renaming and changing a column. Properties of an existing column are read through OraColum, with
 * the stored precision, scale and length folded into a full type string such as NUMBER(10,2).
 * getUpdateSql joins up to four statements for type, nullability, default and comment, each
 * produced only when the requested map differs from the current column info.
 */
package com.hh.frame.create_dbobj.column;

import com.hh.frame.create_dbobj.table.ora.OraDataTypeEnum;
import com.hh.frame.dbobj2.ora.tab.OraColum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OracleColumn extends AbsColumn {
    @Override
    public List<String> getColTypes() {
        List<String> strings = new ArrayList<>();
        // Every constant of OraDataTypeEnum is offered as a choice, by name and in declaration
        // order.
        for (OraDataTypeEnum typeEnum : OraDataTypeEnum.values()) {
            strings.add(typeEnum.name());
        }
        return strings;
    }

    @Override
    public List<String> getNeedLengthType() {
        List<String> strings = new ArrayList<>();
        strings.add(OraDataTypeEnum.VARCHAR.name());
        strings.add(OraDataTypeEnum.CHAR.name());
        strings.add(OraDataTypeEnum.VARCHAR2.name());
        strings.add(OraDataTypeEnum.NVARCHAR2.name());
        strings.add(OraDataTypeEnum.NCHAR.name());
        // RAW is added as a literal string rather than through OraDataTypeEnum, yet it still takes
        // a single length like the character types.
        strings.add("RAW");
        return strings;
    }

    @Override
    public List<String> getNeedPsType() {
        List<String> strings = new ArrayList<>();
        // These numeric types take a precision and a scale, unlike the single-length types listed
        // above.
        strings.add(OraDataTypeEnum.NUMBER.name());
        strings.add(OraDataTypeEnum.NUMERIC.name());
        strings.add(OraDataTypeEnum.DECIMAL.name());
        strings.add(OraDataTypeEnum.FLOAT.name());
        return strings;
    }

    @Override
    public List<String> getNeedValueType() {
        // No Oracle type here needs a value list, so a new empty list is returned.
        return new ArrayList<>();
    }

    @Override
    public String getDefaultType() {
        return OraDataTypeEnum.INT.name();
    }

    @Override
    public String getRenameColumnSql(String schemaName, String tabName, String colName, String newName) {
        // Schema, table and old name are double-quoted, newName is inserted as given, and a line
        // separator ends the statement.
        return String.format("ALTER TABLE \"%s\".\"%s\" RENAME COLUMN \"%s\" TO %s %s", schemaName, tabName, colName, newName, System.lineSeparator());
    }

    @Override
    public String getAddColSql(String schemaName, String tabName, String colName, String colType, String defVal, String iSNull, String annotation, boolean is_auto_in) {
        StringBuilder sql = new StringBuilder();
        // colType is inserted as given, so a length such as VARCHAR2(20) has to be part of it
        // already.
        sql.append(String.format("ALTER TABLE \"%s\".\"%s\" ADD %s %s", schemaName, tabName, colName, colType));
        // defVal goes in raw, so a text default needs its own quotes, e.g. 'abc'.
        if(!(StringUtils.isBlank(defVal))){
            sql.append(" DEFAULT ");
            sql.append(defVal);
        }
        // Only "true", in any case, adds NOT NULL; null or any other text leaves the column
        // nullable.
        if(Boolean.parseBoolean(iSNull)){
            sql.append(" NOT NULL");
        }
        if(!(StringUtils.isBlank(annotation))){
            // The comment is a separate statement after the ALTER TABLE, with any quotes in its
            // text doubled by escapeLiteral.
            sql.append(System.lineSeparator());
            sql.append(String.format("\ncomment on column \"%s\".\"%s\".%s is '%s'", schemaName, tabName, colName, escapeLiteral(annotation)));
            sql.append(System.lineSeparator());
        }
        return sql.toString();
    }

    @Override
    public Map<String,String> getColumnProp(Connection conn, String schemaName, String tabName, String colName) throws SQLException {
        OraColum oraColum = new OraColum(conn, schemaName, tabName);
        Map<String, String> propMap = oraColum.getProp(colName);
        // not_null becomes "true" only when is_null_value is "N"; any other value, including a
        // missing one, gives "false".
        propMap.put("not_null", ("N".equals(propMap.get("is_null_value")))+"");
        String precision = propMap.get("precision");
        String scale = propMap.get("scale");
        // With no precision and no scale a type that takes a length gets it, e.g. VARCHAR2 with
        // length 20 becomes VARCHAR2(20), while DATE or CLOB stays bare.
        if(StringUtils.isEmpty(precision) && StringUtils.isEmpty(scale)){
            if(getNeedLengthType().contains(propMap.get("type"))){
                propMap.put("type", propMap.get("type")+"("+propMap.get("length")+")");
            }
        }else {
            // The precision alone is written only with a zero scale, so NUMBER with 10 and 2
            // becomes NUMBER(10,2) and NUMBER with 10 and 0 becomes NUMBER(10).
            if(!"0".equals(precision) && "0".equals(scale)){
                propMap.put("type", propMap.get("type")+"("+propMap.get("precision")+")");
            }
            if(!"0".equals(scale)){
                propMap.put("type", propMap.get("type")+"("+propMap.get("precision")+","+propMap.get("scale")+")");
            }
        }
        // The completed map is handed on to the inherited single-argument getColumnProp for the
        // final result.
        return getColumnProp(propMap);
    }

    @Override
    public String getUpdateSql(Map<String, String> tabColInfo, Map<String, String> map, String colType, boolean autoIncreate){
        String schema = map.get("schema");
        String tableName = map.get("tableName");
        String colName = map.get("colName");
        String sql = "";
        // colType is compared as given against the uppercased stored col_type, so a lower-case
        // request such as varchar2(20) always produces a MODIFY.
        if(!tabColInfo.get("col_type").toUpperCase().equals(colType)){
            sql = String.format("ALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" %s %s", schema, tableName, colName, colType, System.lineSeparator());
        }
        // Each helper returns "" when its part is unchanged, so when nothing differs at all the
        // result is an empty string.
        sql += getUpdateNotNullSql(tabColInfo, map) + getUpdateDefaultSql(tabColInfo, map) + getUpdateCommentSql(tabColInfo, map);
        return sql;
    }

    private static String getUpdateNotNullSql(Map<String, String> tabColInfo, Map<String, String> map){
        String schema = map.get("schema");
        String tableName = map.get("tableName");
        String colName = map.get("colName");
        String sql = "";
        // map must hold not_null, since equals is called on it. When the values differ, a "true"
        // in tabColInfo yields MODIFY ... NULL, and anything else yields NOT NULL.
        if(!map.get("not_null").equals(tabColInfo.get("not_null"))){
            if(Boolean.parseBoolean(tabColInfo.get("not_null"))){
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" NULL %s", schema, tableName, colName, System.lineSeparator());
            }else {
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" NOT NULL %s", schema, tableName, colName, System.lineSeparator());
            }
        }
        return sql;
    }

    private static String getUpdateDefaultSql(Map<String, String> tabColInfo, Map<String, String> map){
        String schema = map.get("schema");
        String tableName = map.get("tableName");
        String colName = map.get("colName");
        String default_req = map.get("default");
        // A missing stored default counts as "". A request without a default (null) therefore
        // still differs, reaches the last branch and writes DEFAULT null.
        String default_resp = StringUtils.isEmpty(tabColInfo.get("default")) ? "" : tabColInfo.get("default");
        String sql = "";
        if(!default_resp.equals(default_req)){
            // A requested default of "" resets the column to DEFAULT NULL; '' and any other value
            // are inserted raw.
            if("".equals(map.get("default")) || "''".equals(map.get("default"))){
                if(StringUtils.isNotBlank(default_req)){
                    sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" DEFAULT %s %s", schema, tableName, colName, default_req, System.lineSeparator());
                }else {
                    sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" DEFAULT NULL %s", schema, tableName, colName, System.lineSeparator());
                }
            }else {
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" DEFAULT %s %s", schema, tableName, colName, map.get("default"), System.lineSeparator());
            }
        }
        return sql;
    }

    private static String getUpdateCommentSql(Map<String, String> tabColInfo, Map<String, String> map){
        String schema = map.get("schema");
        String tableName = map.get("tableName");
        String colName = map.get("colName");
        String annotation = map.get("annotation");
        String annotation_resp = StringUtils.isEmpty(tabColInfo.get("annotation")) ? "" : tabColInfo.get("annotation");
        // annotation must not be null. A comment is only added or replaced, so an emptied
        // annotation produces no statement and the old comment remains.
        if(!annotation.equals(annotation_resp) && StringUtils.isNotEmpty(annotation)){
            return String.format("\ncomment on column \"%s\".\"%s\".\"%s\" is '%s'", schema, tableName, colName, escapeLiteral(annotation));
        }
        return "";
    }

    private static String escapeLiteral(String value) {
        // Doubling each single quote keeps the text inside one SQL literal, e.g. it's becomes
        // it''s; null is passed through as null.
        return value == null ? null : value.replace("'", "''");
    }
}
