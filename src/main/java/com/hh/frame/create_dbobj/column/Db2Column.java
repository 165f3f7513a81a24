/*
 * Column editing for DB2. Type names come from Db2DataTypeEnum, and the length categories come
 * from Db2TableFunImpl. Property reads go through Db2Colum and then the base class's key mapping.
 * getUpdateSql joins separate statements for the data type, default, NOT NULL and comment, and
 * adds a REORG call when any statement was produced. Schema and table names are always
 * double-quoted with embedded quotes doubled, and comment text has its single quotes doubled.
 */
package com.hh.frame.create_dbobj.column;

import com.hh.frame.create_dbobj.table.db2.Db2DataTypeEnum;
import com.hh.frame.create_dbobj.table.db2.Db2TableFunImpl;
import com.hh.frame.dbobj2.db2.tab.Db2Colum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Db2Column
 * @description 列修改
 **/
public class Db2Column extends AbsColumn {

    /**
     * Only the length and precision/scale type lists are taken from this helper.
     */
    private final Db2TableFunImpl impl = new Db2TableFunImpl();

    @Override
    public List<String> getColTypes() {
        // Names follow the enum's declaration order.
        List<String> types = new ArrayList<>();
        for (Db2DataTypeEnum typeEnum : Db2DataTypeEnum.values()) {
            types.add(typeEnum.name());
        }
        return types;
    }

    @Override
    public List<String> getNeedLengthType() {
        return impl.getOneLengthType();
    }

    @Override
    public List<String> getNeedPsType() {
        return impl.getTwoLengthType();
    }

    @Override
    public String getDefaultType() {
        return Db2DataTypeEnum.BIGINT.name();
    }

    @Override
    public List<String> getAutoIncreaseType() {
        return new ArrayList<>();
    }

    @Override
    public String getRenameColumnSql(String schemaName, String tabName, String oldName, String newName) {
        // Schema and table are quoted and escaped, but the column names go in as raw SQL text,
        // without quotes.
        return String.format("ALTER TABLE \"%s\".\"%s\" RENAME COLUMN %s TO %s", escapeIdent(schemaName), escapeIdent(tabName), oldName, newName);
    }

    @Override
    public String getAddColSql(String schema, String tabName, String colName, String type, String defaultValue, String notNullValue, String comment, boolean isAutoIn) {
        // [ALTER TABLE table-name ADD COLUMN column-name column-definition ]
        StringBuilder builder = new StringBuilder();
        // NOT NULL is added only when notNullValue parses as true ignoring case, so null or any
        // other text leaves the column nullable.
        builder.append(String.format("ALTER TABLE \"%s\".\"%s\" ADD %s %s", escapeIdent(schema), escapeIdent(tabName), colName, type));
        if (Boolean.parseBoolean(notNullValue)){
            builder.append(" NOT NULL ");
        }
        // DEFAULT DEFAULT  |  DEFAULT default-expression
        if (StringUtils.isNotBlank(defaultValue)) {
            // The default is used only when it is non-blank, and it is copied verbatim, so a
            // string default must carry its own quotes.
            builder.append(" DEFAULT ");
            builder.append(defaultValue);
        }
        builder.append(System.lineSeparator());
        if (StringUtils.isNotEmpty(comment)) {
            // The comment goes in a separate statement on its own line. For example, the text it's
            // becomes 'it''s'.
            builder.append("\n").append(String.format("comment on column \"%s\".\"%s\".%s is '%s'", escapeIdent(schema), escapeIdent(tabName), colName, escapeLiteral(comment)));
        }
        return builder.toString();
    }

    @Override
    public Map<String, String> getColumnProp(Connection conn, String schemaName, String tabName, String columnName) throws SQLException {
        Db2Colum column = new Db2Colum(conn, schemaName, tabName);
        Map<String,String> propMap = column.getProp(columnName);
        // A null or empty length is stored as "".
        propMap.put("length", StringUtils.isEmpty(propMap.get("length")) ? "" : propMap.get("length"));
        propMap.put("default_value", propMap.get("default_value"));
        // not_null is "true" only when is_null_value is "N".
        propMap.put("not_null", "N".equals(propMap.get("is_null_value")) + "");
        // A "Y" becomes "auto_increment", and any other value is passed through unchanged.
        propMap.put("extra", "Y".equals(propMap.get("auto_increment")) ? "auto_increment" : propMap.get("auto_increment"));
        String length = propMap.get("length");
        String scale = propMap.get("scale");
        // If length or scale is "0", only the length is shown. For example, VARCHAR with 50/0
        // becomes VARCHAR(50), and DECIMAL with 10/2 becomes DECIMAL(10,2).
        if ("0".equals(length) || "0".equals(scale)){
            propMap.put("type", propMap.get("type") + "(" + propMap.get("length") + ")");
        }else{
            propMap.put("type", propMap.get("type") + "(" + propMap.get("length") + "," + propMap.get("scale") + ")");
        }
        return getColumnProp(propMap);
    }

    @Override
    public String getUpdateSql(Map<String, String> oldValues, Map<String, String> newValues, String type, boolean isAuto) {
        // The identifiers are escaped here and again in each helper method.
        String schema = escapeIdent(newValues.get("schema"));
        String tableName = escapeIdent(newValues.get("tableName"));
        String colName = escapeIdent(newValues.get("colName"));
        String sql = "";
        // 修改列类型
        if (!oldValues.get("col_type").toUpperCase().equals(type)){
            sql = String.format("ALTER TABLE \"%s\".\"%s\" ALTER COLUMN \"%s\" SET DATA TYPE %s %s", schema, tableName, colName, type, System.lineSeparator());
        }
        // 更新默认值
        sql += getUpdateDefaultSql(oldValues, newValues);
        // 更新not null
        sql += getUpdateNotNullSql(oldValues, newValues);
        sql += getUpdateCommentSql(oldValues, newValues);
        if (StringUtils.isNotEmpty(sql)){
            // The call runs REORG TABLE on the same table, because DB2 can leave a table
            // reorg-pending after column alterations. The already escaped names are also
            // literal-escaped for the quoted command text.
            sql += String.format("\nCALL SYSPROC.ADMIN_CMD('reorg table \"%s\".\"%s\"')", escapeLiteral(schema), escapeLiteral(tableName));
        }
        return sql;
    }

    private static String escapeIdent(String name) {
        // null passes through, and for example a"b becomes a""b so it can sit inside a quoted
        // identifier.
        return name == null ? null : name.replace("\"", "\"\"");
    }

    private static String escapeLiteral(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    private static String getUpdateNotNullSql(Map<String, String> oldValues, Map<String, String> newValues) {
        String schema = escapeIdent(newValues.get("schema"));
        String tableName = escapeIdent(newValues.get("tableName"));
        String colName = escapeIdent(newValues.get("colName"));
        String sql = "";
        // 更新not null
        if (!newValues.get("not_null").equals(oldValues.get("not_null"))){
            if (Boolean.parseBoolean(oldValues.get("not_null"))){
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" ALTER COLUMN \"%s\" DROP NOT NULL %s", schema, tableName, colName, System.lineSeparator());
            }else{
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" ALTER COLUMN \"%s\" SET NOT NULL %s", schema, tableName, colName, System.lineSeparator());
            }
        }
        return sql;
    }

    private static String getUpdateDefaultSql(Map<String, String> oldValues, Map<String, String> newValues) {
        String schema = escapeIdent(newValues.get("schema"));
        String tableName = escapeIdent(newValues.get("tableName"));
        String colName = escapeIdent(newValues.get("colName"));
        // A null or empty old default is treated as "" so it can be compared with the new value.
        String oldDefault = StringUtils.isEmpty(oldValues.get("default"))?"":oldValues.get("default");
        String sql = "";
        // 更新默认值
        if (!oldDefault.equals(newValues.get("default"))){
            // Of these two values, only "''" is non-blank, so "''" sets an empty-string default
            // and "" drops the default.
            if ("".equals(newValues.get("default")) || "''".equals(newValues.get("default"))) {
                if (StringUtils.isNotBlank(newValues.get("default"))) {
                    sql = String.format("\nALTER TABLE \"%s\".\"%s\" ALTER COLUMN \"%s\" SET DEFAULT %s %s", schema, tableName, colName, newValues.get("default"), System.lineSeparator());
                    // After setting a default, existing NULL rows are filled with it. For example,
                    // old "" and new "0" produce SET DEFAULT 0 followed by this UPDATE.
                    sql += String.format("\nUPDATE \"%s\".\"%s\" SET \"%s\" = DEFAULT WHERE \"%s\" IS NULL %s", schema, tableName, colName, colName, System.lineSeparator());
                } else {
                    sql = String.format("\nALTER TABLE \"%s\".\"%s\" ALTER COLUMN \"%s\" DROP DEFAULT %s", schema, tableName, colName, System.lineSeparator());
                }
            }else{
                sql = String.format("\nALTER TABLE \"%s\".\"%s\" ALTER COLUMN \"%s\" SET DEFAULT %s %s", schema, tableName, colName, newValues.get("default"), System.lineSeparator());
                sql += String.format("\nUPDATE \"%s\".\"%s\" SET \"%s\" = DEFAULT WHERE \"%s\" IS NULL %s", schema, tableName, colName, colName, System.lineSeparator());
            }
        }
        return sql;
    }

    private static String getUpdateCommentSql(Map<String, String> oldValues, Map<String, String> newValues){
        String schema = escapeIdent(newValues.get("schema"));
        String tableName = escapeIdent(newValues.get("tableName"));
        String colName = escapeIdent(newValues.get("colName"));
        String annotation = newValues.get("annotation");
        // 更新备注
        if (!annotation.equals(oldValues.get("annotation"))){
            if (StringUtils.isNotEmpty(annotation)){
                return String.format("\nCOMMENT ON COLUMN \"%s\".\"%s\".\"%s\" IS '%s' %s", schema, tableName, colName, escapeLiteral(annotation), System.lineSeparator());
            }
        }
        return "";
    }

}
