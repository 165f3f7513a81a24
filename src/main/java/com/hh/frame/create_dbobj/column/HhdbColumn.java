/*
 * Builds HighGo database DDL for adding, renaming and altering columns, using PostgreSQL-style
 * ALTER COLUMN statements. It also lists the types that need a length or precision and scale.
 * getColumnProp reads current properties through HHdbColumn, with a prefix chosen from the
 * connection's database type. getUpdateSql compares those old values with the edited ones and
 * joins a type change with the not-null, default and comment pieces, each empty when unchanged.
 * Identifiers and comment text are escaped by doubling quote characters.
 */
package com.hh.frame.create_dbobj.column;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.create_dbobj.table.hh.HhDataTypeEnum;
import com.hh.frame.dbobj2.hhdb.tab.HHdbColumn;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 瀚高字段
 */

public class HhdbColumn extends AbsColumn {

    /**
     * Returns every HhDataTypeEnum constant name in declaration order.
     */
    @Override
    public List<String> getColTypes() {
        List typeList = new ArrayList();
        HhDataTypeEnum[] dataTypeEnums = HhDataTypeEnum.values();
        int count = dataTypeEnums.length;

        for (int i = 0; i < count; ++i) {
            HhDataTypeEnum dataTypeEnum = dataTypeEnums[i];
            typeList.add(dataTypeEnum.name());
        }

        return typeList;
    }

    /**
     * Lists the types written with one length; "CHARACTER VARYING" is given as a plain name
     * because it is not an enum constant.
     */
    @Override
    public List<String> getNeedLengthType() {
        List lengthList = new ArrayList();
        lengthList.add(HhDataTypeEnum.VARCHAR.name());
        lengthList.add(HhDataTypeEnum.CHAR.name());
        lengthList.add("CHARACTER VARYING");
        return lengthList;
    }

    @Override
    public List<String> getNeedPsType() {
        List psList = new ArrayList();
        psList.add(HhDataTypeEnum.NUMERIC.name());
        psList.add(HhDataTypeEnum.DECIMAL.name());
        return psList;
    }

    /**
     * SERIAL2 is the type preselected for a new column.
     */
    @Override
    public String getDefaultType() {
        return HhDataTypeEnum.SERIAL2.name();
    }


    /**
     * Uses the short rename form, quoting schema, table and old name while inserting the new name
     * as passed.
     */
    @Override
    public String getRenameColumnSql(String schemaName, String tabName, String oldName, String newName) {
        return String.format("alter table \"%s\".\"%s\" rename \"%s\" to %s %s", quoteIdent(schemaName), quoteIdent(tabName), quoteIdent(oldName), newName, System.lineSeparator());
    }

    /**
     * Unlike DmColumn, NOT NULL is written before DEFAULT here, and the column name and type are
     * inserted as given.
     */
    @Override
    public String getAddColSql(String schema, String tabName, String colName, String type, String defaultValue, String notNullValue, String comment, boolean isAutoIn) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("alter table \"%s\".\"%s\" add column %s %s", quoteIdent(schema), quoteIdent(tabName), colName, type));
        boolean notNull = Boolean.parseBoolean(notNullValue);
        if (notNull) {
            builder.append(" not null");
        }
        if (!StringUtils.isBlank(defaultValue)) {
            builder.append(" default ");
            builder.append(defaultValue);
        }

        if (!StringUtils.isBlank(comment)) {
            builder.append(System.lineSeparator());
            builder.append(String.format("\ncomment on column \"%s\".\"%s\".%s is '%s'", quoteIdent(schema), quoteIdent(tabName), colName, quoteLiteral(comment)));
            builder.append(System.lineSeparator());
        }
        return builder.toString();
    }

    /**
     * Marks the column not null from is_null_value and gives a missing default the text "null"
     * before the one-argument getColumnProp builds the result.
     */
    @Override
    public Map<String, String> getColumnProp(Connection conn, String schemaName, String tabName, String columnName) throws SQLException {
        // The first two letters of the connection's database-type enum name select the prefix enum
        // constant, so that name must start with a valid prefix.
        String prefix = DriverUtil.getDbType(conn).name().substring(0, 2);
        HHdbColumn column = new HHdbColumn(conn, schemaName, tabName, HHdbPgsqlPrefixEnum.valueOf(prefix));
        Map<String, String> propMap = column.getProp(columnName);

        // A missing default becomes the text "null", as in SqlServerColumn; a default read from
        // the database is kept.
        if (StringUtils.isBlank(propMap.get("default_value"))) {
            propMap.put("default_value", "null");
        }
        // Only the exact value "t" yields "true"; "f", a missing value or any other text yields
        // "false".
        propMap.put("not_null", "t".equals(propMap.get("is_null_value")) + "");
        return getColumnProp(propMap);
    }

    @Override
    public String getUpdateSql(Map<String, String> oldValues, Map<String, String> newValues, String type, boolean isAuto) {
        String schema = quoteIdent(newValues.get("schema"));
        String tableName = quoteIdent(newValues.get("tableName"));
        String colName = quoteIdent(newValues.get("colName"));
        String sql = "";
        // A type change uses ALTER COLUMN ... TYPE, issued only when the upper-cased old col_type
        // differs from the requested type.
        if (!oldValues.get("col_type").toUpperCase().equals(type)) {
            sql = String.format("alter table \"%s\".\"%s\" alter column \"%s\" type %s %s", schema, tableName, colName, type, System.lineSeparator());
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
        // The values are compared as text; old "true" and new "false" gives DROP NOT NULL, and the
        // reverse gives SET NOT NULL.
        if (!newValues.get("not_null").equals(oldValues.get("not_null"))) {
            if (Boolean.parseBoolean(oldValues.get("not_null"))) {
                sql = String.format("\nalter table \"%s\".\"%s\" alter column \"%s\" drop not null %s", schema, tableName, colName, System.lineSeparator());
            } else {
                sql = String.format("\nalter table \"%s\".\"%s\" alter column \"%s\" set not null %s", schema, tableName, colName, System.lineSeparator());
            }
        }
        return sql;
    }

    //拼接更新默认值约束sql
    private static String getUpdateDefaultSql(Map<String, String> oldValues, Map<String, String> newValues) {
        String schema = quoteIdent(newValues.get("schema"));
        String tableName = quoteIdent(newValues.get("tableName"));
        String colName = quoteIdent(newValues.get("colName"));
        String sql = "";
        // The old default must be non-null; a new "" drops the default, a new '' sets the empty
        // literal, and anything else is set as given, e.g. SET DEFAULT 0.
        if (!oldValues.get("default").equals(newValues.get("default"))) {
            if (!"".equals(newValues.get("default")) && !"''".equals(newValues.get("default"))) {
                sql = String.format("\nalter table \"%s\".\"%s\" alter column \"%s\" set default %s %s", schema, tableName, colName, newValues.get("default"), System.lineSeparator());
            } else if (StringUtils.isNotBlank(newValues.get("default"))) {
                sql = String.format("\nalter table \"%s\".\"%s\" alter column \"%s\" set default %s %s", schema, tableName, colName, newValues.get("default"), System.lineSeparator());
            } else {
                sql = String.format("\nalter table \"%s\".\"%s\" alter column \"%s\" drop default %s", schema, tableName, colName, System.lineSeparator());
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
        // A changed, nonempty new comment is written; a missing annotation on either side
        // compares as null.
        if (!StringUtils.equals(annotation, oldValues.get("annotation")) && StringUtils.isNotEmpty(annotation)) {
            return String.format("\ncomment on column \"%s\".\"%s\".\"%s\" is '%s'", schema, tableName, colName, quoteLiteral(annotation));
        }
        return "";
    }

    /**
     * Doubles embedded double quotes so a"b fits inside "a""b"; null is returned unchanged.
     */
    private static String quoteIdent(String name) {
        return name == null ? null : name.replace("\"", "\"\"");
    }

    /**
     * Doubles single quotes so It's becomes It''s inside the literal.
     */
    private static String quoteLiteral(String text) {
        return text == null ? null : text.replace("'", "''");
    }
}
