/*
 * Builds DM database DDL for adding, renaming and altering table columns, and reports which data
 * types need a length, a precision and scale, or none. getColumnProp reads a column's current
 * properties through DmColum and folds length or precision into the type text. getUpdateSql takes
 * those old values and the edited new values, then joins a type change with the not-null, default
 * and comment pieces, each of which is empty when its value is unchanged. Identifiers are placed
 * inside double quotes with embedded quotes doubled, and comment text is placed inside single
 * quotes with embedded quotes doubled.
 */
package com.hh.frame.create_dbobj.column;

import com.hh.frame.create_dbobj.table.dm.DmDataTypeEnum;
import com.hh.frame.dbobj2.dm.tab.DmColum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 达梦字段
 */

public class DmColumn extends AbsColumn {

    /**
     * Returns every DmDataTypeEnum constant name in declaration order, so the offered types follow
     * the enum.
     */
    @Override
    public List<String> getColTypes() {
        List typeList = new ArrayList();
        DmDataTypeEnum[] dataTypeEnums = DmDataTypeEnum.values();
        int count = dataTypeEnums.length;

        for (int i = 0; i < count; ++i) {
            DmDataTypeEnum dataTypeEnum = dataTypeEnums[i];
            typeList.add(dataTypeEnum.name());
        }

        return typeList;
    }

    /**
     * Lists the types written with one length in parentheses; getColumnProp checks the read type
     * against this list before appending the length, and "RAW" is given as a plain name rather
     * than an enum constant.
     */
    @Override
    public List<String> getNeedLengthType() {
        List lengthList = new ArrayList();
        lengthList.add(DmDataTypeEnum.VARCHAR.name());
        lengthList.add(DmDataTypeEnum.CHAR.name());
        lengthList.add(DmDataTypeEnum.VARCHAR2.name());
        lengthList.add("RAW");
        return lengthList;
    }

    /**
     * Lists the types written with precision and scale, such as NUMBER(10,2).
     */
    @Override
    public List<String> getNeedPsType() {
        List psList = new ArrayList();
        psList.add(DmDataTypeEnum.NUMBER.name());
        psList.add(DmDataTypeEnum.NUMERIC.name());
        psList.add(DmDataTypeEnum.DECIMAL.name());
        psList.add(DmDataTypeEnum.FLOAT.name());
        return psList;
    }

    /**
     * Returns a new empty list, so no DM type here requires a list of permitted values.
     */
    @Override
    public List<String> getNeedValueType() {
        List valueList = new ArrayList();
        return valueList;
    }

    @Override
    public String getDefaultType() {
        return DmDataTypeEnum.INT.name();
    }


    /**
     * The schema, table and old column names are escaped and quoted, but the new name is inserted
     * exactly as passed, and the statement ends with the platform line separator.
     */
    @Override
    public String getRenameColumnSql(String schemaName, String tabName, String oldName, String newName) {
        return String.format("ALTER TABLE \"%s\".\"%s\" RENAME COLUMN \"%s\" TO %s %s", quoteIdent(schemaName), quoteIdent(tabName), quoteIdent(oldName), newName, System.lineSeparator());
    }

    /**
     * Builds ALTER TABLE ... ADD with the column name and type inserted as given, then DEFAULT
     * before NOT NULL, then an optional comment statement.
     */
    @Override
    public String getAddColSql(String schema, String tabName, String colName, String type, String defaultValue, String notNullValue, String comment, boolean isAutoIn) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("ALTER TABLE \"%s\".\"%s\" ADD %s %s", quoteIdent(schema), quoteIdent(tabName), colName, type));
        if (!StringUtils.isBlank(defaultValue)) {
            builder.append(" DEFAULT ");
            builder.append(defaultValue);
        }
        // Boolean.parseBoolean is true only for "true" in any case, so null, "1" or "yes" add no
        // NOT NULL.
        boolean notNull = Boolean.parseBoolean(notNullValue);
        if (notNull) {
            builder.append(" NOT NULL");
        }

        // The comment is a separate COMMENT ON COLUMN statement set off by line breaks, with
        // single quotes in the text doubled.
        if (!StringUtils.isBlank(comment)) {
            builder.append(System.lineSeparator());
            builder.append(String.format("\ncomment on column \"%s\".\"%s\".%s is '%s'", quoteIdent(schema), quoteIdent(tabName), colName, quoteLiteral(comment)));
            builder.append(System.lineSeparator());
        }
        return builder.toString();
    }

    /**
     * Reads the column through DmColum, derives not_null and the full type text, and passes the
     * map to the one-argument getColumnProp for the final result.
     */
    @Override
    public Map<String, String> getColumnProp(Connection conn, String schemaName, String tabName, String columnName) throws SQLException {
        DmColum dmColum=new DmColum(conn, schemaName, tabName);
        Map<String, String> propMap = dmColum.getProp(columnName);
        // An is_null_value of "N" gives the text "true", and any other value, including a missing
        // one, gives "false".
        propMap.put("not_null", "N".equals(propMap.get("is_null_value")) + "");
        String precision = propMap.get("precision");
        String scale = propMap.get("scale");
        // When neither precision nor scale is present, a type that takes a length gets it, e.g.
        // VARCHAR with length 50 becomes VARCHAR(50), while DATE or CLOB stays bare.
        if(StringUtils.isEmpty(precision) && StringUtils.isEmpty(scale)){
            if(getNeedLengthType().contains(propMap.get("type"))){
                propMap.put("type", propMap.get("type") + "(" + propMap.get("length") + ")");
            }
        }else{
            // The precision alone is written only with a zero scale, so NUMBER with 10 and 2
            // becomes NUMBER(10,2) and NUMBER with 10 and 0 becomes NUMBER(10).
            if(!"0".equals(precision) && "0".equals(scale)) {
                propMap.put("type", propMap.get("type") + "(" + propMap.get("precision") + ")");
            }
            // This and the check above test scale equal to "0" and not equal to "0", so at most
            // one suffix is appended.
            if(!"0".equals(scale)){
                propMap.put("type", propMap.get("type") + "(" + propMap.get("precision") + "," + propMap.get("scale") + ")");
            }
        }
        return getColumnProp(propMap);
    }

    /**
     * The requested type is compared with the upper-cased old col_type, so a NULL old col_type
     * throws; the not-null, default and comment pieces follow in that order.
     */
    @Override
    public String getUpdateSql(Map<String, String> oldValues, Map<String, String> newValues, String type, boolean isAuto) {
        String schema = quoteIdent(newValues.get("schema"));
        String tableName = quoteIdent(newValues.get("tableName"));
        String colName = quoteIdent(newValues.get("colName"));
        String sql = "";
        if (!oldValues.get("col_type").toUpperCase().equals(type)) {
            sql = String.format("ALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" %s %s", schema, tableName, colName, type, System.lineSeparator());
        }
        sql = sql + getUpdateNotNullSql(oldValues, newValues)
                + getUpdateDefaultSql(oldValues, newValues)
                + getUpdateCommentSql(oldValues, newValues);
        return sql;
    }

    //拼接更新非空约束sql
    private static String getUpdateNotNullSql(Map<String, String> oldValues, Map<String, String> newValues) {
        String schema = quoteIdent(newValues.get("schema"));
        String tableName = quoteIdent(newValues.get("tableName"));
        String colName = quoteIdent(newValues.get("colName"));
        String sql = "";
        // The values are compared as text, and the direction comes from the old value: old "true"
        // and new "false" gives MODIFY "c" NULL, and the reverse gives NOT NULL.
        if (!newValues.get("not_null").equals(oldValues.get("not_null"))) {
            if (Boolean.parseBoolean(oldValues.get("not_null"))) {
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" NULL %s", schema, tableName, colName, System.lineSeparator());
            } else {
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" NOT NULL %s", schema, tableName, colName, System.lineSeparator());
            }
        }
        return sql;
    }

    //拼接更新默认值约束sql
    private static String getUpdateDefaultSql(Map<String, String> oldValues, Map<String, String> newValues) {
        String schema = quoteIdent(newValues.get("schema"));
        String tableName = quoteIdent(newValues.get("tableName"));
        String colName = quoteIdent(newValues.get("colName"));
        String defaultVal = newValues.get("default");
        // A null old default counts as "", so old null and new "" produce nothing, while old "5"
        // and new "" produce DEFAULT NULL.
        String oldDefault = StringUtils.isEmpty(oldValues.get("default")) ? "" : oldValues.get("default");
        String sql = "";
        if (!oldDefault.equals(defaultVal)) {
            if (!"".equals(newValues.get("default")) && !"''".equals(newValues.get("default"))) {
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" DEFAULT %s %s", schema, tableName, colName, newValues.get("default"), System.lineSeparator());
            } else if (StringUtils.isNotBlank(defaultVal)) {
                // This branch runs only for the value '', which is written as the empty literal.
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" DEFAULT %s %s", schema, tableName, colName, defaultVal, System.lineSeparator());
            } else {
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" MODIFY \"%s\" DEFAULT NULL %s", schema, tableName, colName, System.lineSeparator());
            }
        }
        return sql;
    }

    //拼接更新注释sql
    private static String getUpdateCommentSql(Map<String, String> oldValues, Map<String, String> newValues) {
        String schema = quoteIdent(newValues.get("schema"));
        String tableName = quoteIdent(newValues.get("tableName"));
        String colName = quoteIdent(newValues.get("colName"));
        String annotation = newValues.get("annotation");

        String oldAnnotation = StringUtils.isEmpty(oldValues.get("annotation")) ? "" : oldValues.get("annotation");
        // The new annotation must be non-null because equals is called on it; a comment cleared to
        // empty writes no statement, so the old comment stays.
        if (!annotation.equals(oldAnnotation) && StringUtils.isNotEmpty(annotation)) {
            return String.format("\ncomment on column \"%s\".\"%s\".\"%s\" is '%s'", schema, tableName, colName, quoteLiteral(annotation));
        }
        return "";
    }

    /**
     * Doubles embedded double quotes for use inside a quoted identifier, so a"b becomes a""b; null
     * is returned as null and String.format prints it as null.
     */
    private static String quoteIdent(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }

    /**
     * Doubles single quotes for use inside a string literal, so O'Brien becomes O''Brien.
     */
    private static String quoteLiteral(String text) {
        return text == null ? null : text.replace("'", "''");
    }

}
