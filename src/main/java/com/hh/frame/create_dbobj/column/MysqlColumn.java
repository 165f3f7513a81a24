/*
 * Builds MySQL DDL for adding, renaming and altering columns, and lists the types that need a
 * length, precision and scale, a value list, unsigned or zerofill, or auto-increment. MySQL's
 * CHANGE and MODIFY restate the whole column definition, so renaming reads the current column
 * first through getColumnProp. Updating rebuilds the definition from the new values, and returns
 * an empty string when nothing differs. Identifiers go inside backticks and text inside single
 * quotes, with both escaped by quoteIdent and quoteLiteral.
 */
package com.hh.frame.create_dbobj.column;

import com.hh.frame.create_dbobj.table.mysql.MySqlDataTypeEnum;
import com.hh.frame.create_dbobj.table.ora.OraDataTypeEnum;
import com.hh.frame.dbobj2.mysql.tab.MysqlColum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: MySQL字段
 */

public class MysqlColumn extends AbsColumn {

    @Override
    public List<String> getColTypes() {
        List typeList = new ArrayList();
        MySqlDataTypeEnum[] mySqlDataTypeEnums = MySqlDataTypeEnum.values();
        for (int i = 0; i < mySqlDataTypeEnums.length; ++i) {
            MySqlDataTypeEnum dataTypeEnum = mySqlDataTypeEnums[i];
            typeList.add(dataTypeEnum.name());
        }

        return typeList;
    }

    /**
     * Lists the types written with one length, such as VARCHAR(255); MEDIUMBLOB, LONGBLOB and
     * TINYBLOB are given as plain names.
     */
    @Override
    public List<String> getNeedLengthType() {
        List lengthList = new ArrayList();
        lengthList.add(MySqlDataTypeEnum.INT .name());
        lengthList.add(MySqlDataTypeEnum.CHAR .name());
        lengthList.add(MySqlDataTypeEnum.VARCHAR.name());
        lengthList.add(MySqlDataTypeEnum.BINARY.name());
        lengthList.add(MySqlDataTypeEnum.BIT.name());
        lengthList.add(MySqlDataTypeEnum.BLOB.name());
        lengthList.add(MySqlDataTypeEnum.VARBINARY.name());
        lengthList.add("MEDIUMBLOB");
        lengthList.add("LONGBLOB");
        lengthList.add("TINYBLOB");
        return lengthList;
    }

    /**
     * Lists the types written with precision and scale; DECIMAL is given as a plain name.
     */
    @Override
    public List<String> getNeedPsType() {
        List psList = new ArrayList();
        psList.add(MySqlDataTypeEnum.NUMERIC.name());
        psList.add("DECIMAL");
        return psList;
    }

    /**
     * 设置必须要值类型
     */
    @Override
    public List<String> getNeedValueType() {
        List needValueTypeList = new ArrayList();
        needValueTypeList.add(MySqlDataTypeEnum.ENUM.name());
        needValueTypeList.add(MySqlDataTypeEnum.SET.name());
        return needValueTypeList;
    }

    @Override
    public String getDefaultType() {
        return MySqlDataTypeEnum.INT.name();
    }

    /**
     * Zerofill is offered for the same numeric types as unsigned, each call building a fresh list.
     */
    @Override
    public List<String> getZeroFillType() {
        return getUnsignedType();
    }

    @Override
    public List<String> getUnsignedType() {
        List ZerofillTypeList = new ArrayList();
        ZerofillTypeList.add(MySqlDataTypeEnum.INT.name());
        ZerofillTypeList.add(MySqlDataTypeEnum.BIGINT.name());
        ZerofillTypeList.add(MySqlDataTypeEnum.DOUBLE.name());
        ZerofillTypeList.add(MySqlDataTypeEnum.FLOAT.name());
        ZerofillTypeList.add(MySqlDataTypeEnum.TINYINT.name());
        ZerofillTypeList.add(MySqlDataTypeEnum.SMALLINT.name());
        ZerofillTypeList.add("DECIMAL");
        ZerofillTypeList.add(MySqlDataTypeEnum.NUMERIC.name());
        return ZerofillTypeList;
    }

    /**
     * Lists the numeric types offered auto-increment.
     */
    @Override
    public List<String> getAutoIncreaseType() {
        List AutoIncreaseTypeList = new ArrayList();
        AutoIncreaseTypeList.add(MySqlDataTypeEnum.INT.name());
        AutoIncreaseTypeList.add(MySqlDataTypeEnum.BIGINT.name());
        AutoIncreaseTypeList.add(MySqlDataTypeEnum.DOUBLE.name());
        AutoIncreaseTypeList.add(MySqlDataTypeEnum.FLOAT.name());
        AutoIncreaseTypeList.add(MySqlDataTypeEnum.TINYINT.name());
        AutoIncreaseTypeList.add(MySqlDataTypeEnum.SMALLINT.name());
        return AutoIncreaseTypeList;
    }

    /**
     * Uses the FLOAT name from OraDataTypeEnum as the only type entered without a scale.
     */
    @Override
    public List<String> getNoScaleType() {
        List NoScaleTypeList = new ArrayList();
        NoScaleTypeList.add(OraDataTypeEnum.FLOAT.name());//选择Float无需填写精度
        return NoScaleTypeList;
    }


    /**
     * CHANGE needs the full definition, so this first reads the column's type, auto, not_null,
     * default and comment through the inherited conn; a failed read raises SQLException.
     */
    @Override
    public String getRenameColumnSql(String schemaName, String tabName, String oldName, String newName) throws SQLException {
        Map<String, String> map = getColumnProp(conn, schemaName, tabName, oldName);//查询列类型
        String type = map.get("col_type");

        String sql = String.format("alter table `%s`.`%s` change `%s` %s %s", quoteIdent(schemaName), quoteIdent(tabName), quoteIdent(oldName), newName, type);
        // These compare with the text "true" because getColumnProp stores flags as text.
        if ("true".equals(map.get("auto"))) {
            sql += " auto_increment";
        }
        if ("true".equals(map.get("not_null"))) {
            sql += " not null";
        }
        if (StringUtils.isNotBlank(map.get("default"))) {
            // The current-time function and a literal that the server reports already quoted are
            // kept as they are; any other default is wrapped in quotes, so numeric defaults are
            // also sent as string literals.
            String def = map.get("default");
            sql += def.startsWith("'") || def.toUpperCase().startsWith("CURRENT_TIMESTAMP") ? " default " + def : " default '" + quoteLiteral(def) + "'";
        }
        // The existing comment is restated with backslashes and single quotes escaped, or CHANGE
        // would drop it.
        if (StringUtils.isNotBlank(map.get("annotation"))) {
            sql += " comment '" + quoteLiteral(map.get("annotation")) + "'";
        }

        sql += System.lineSeparator();
        return sql;
    }

    /**
     * Appends auto_increment, not null, default and comment in that order; the closing semicolon
     * and line break are added only when a comment is given.
     */
    @Override
    public String getAddColSql(String schema, String tabName, String colName, String type, String defaultValue, String notNullValue,
                               String comment, boolean isAutoIn) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("alter table `%s`.`%s` add %s %s", quoteIdent(schema), quoteIdent(tabName), colName, type));
        if (isAutoIn)
            builder.append(" auto_increment ");
        boolean notNull = Boolean.parseBoolean(notNullValue);
        if (notNull) {
            builder.append(" not null ");
        }
        if (StringUtils.isNotBlank(defaultValue)) {
            builder.append(" default ");
            builder.append(defaultValue);
        }
        if (StringUtils.isNotBlank(comment)) {
            builder.append(" comment '");
            builder.append(quoteLiteral(comment));
            builder.append("'");
            builder.append(";");
            builder.append(System.lineSeparator());
        }
        return builder.toString();
    }

    /**
     * An is_null_value of "NO" gives not_null "true", and anything else gives "false".
     */
    @Override
    public Map<String, String> getColumnProp(Connection conn, String schemaName, String tabName, String columnName) throws SQLException {
        MysqlColum mysqlColum=new MysqlColum(conn, schemaName, tabName);
        Map<String, String> propMap = mysqlColum.getProp(columnName);
        propMap.put("not_null","NO".equals(propMap.get("is_null_value"))+"");
        return getColumnProp(propMap);
    }

    @Override
    public String getUpdateSql(Map<String, String> oldValues, Map<String, String> newValues, String type, boolean isAuto) {
        String schema = newValues.get("schema");
        String tableName = newValues.get("tableName");
        String colName = newValues.get("colName");

        String newComment = newValues.get("annotation");
        String newDefault = newValues.get("default");
        // Strips double quotes from the new default, so "abc" becomes abc before it is compared
        // and written.
        if(StringUtils.isNotEmpty(newDefault))
            newDefault = newDefault.replace("\"","");
        boolean newNotNull = Boolean.parseBoolean(newValues.get("not_null"));
        String newType = newValues.get("col_type");
        boolean newAuto = Boolean.parseBoolean(newValues.get("auto"));

        String oldComment = oldValues.get("annotation");
        String oldDefault = oldValues.get("default");
        boolean oldNotNull = Boolean.parseBoolean(oldValues.get("not_null"));
        String oldType = oldValues.get("col_type");
        boolean oldAuto = Boolean.parseBoolean(oldValues.get("auto"));

        // This returns no statement when nothing changed; a missing default or comment matches
        // only a missing one.
        if(oldType.equals(newType)
                && oldNotNull == newNotNull
                && StringUtils.equals(oldDefault, newDefault)
                && StringUtils.equals(oldComment, newComment)
                && oldAuto == newAuto)
            return "";

        StringBuilder builder = new StringBuilder();
        // The definition uses the type argument, not the new col_type, and auto_increment follows
        // the isAuto argument rather than the new auto flag.
        builder.append(String.format("alter table `%s`.`%s` modify `%s` %s", quoteIdent(schema), quoteIdent(tableName), quoteIdent(colName),type));
        if(isAuto)
            builder.append(" auto_increment ");
        // Only an exact "" omits the clause; a null default is appended as the text null, which
        // writes default null.
        if(!"".equals(newDefault)){
            builder.append(" default ").append(newDefault);
        }
        // Nullability is always stated explicitly, because MODIFY replaces the whole definition.
        if(newNotNull){
            builder.append(" not null ");
        }else{
            builder.append(" null ");
        }
        // MODIFY restates the column in full, so the comment is always written, changed or not,
        // or the column would lose it.
        if(newComment!=null){
            builder.append(" comment '");
            builder.append(quoteLiteral(newComment));
            builder.append("'");
            builder.append(";");
        }
        builder.append(System.lineSeparator());
        return builder.toString();
    }

    /**
     * Doubles backticks so a`b fits inside `a``b`; null is returned unchanged.
     */
    private static String quoteIdent(String name) {
        return name == null ? null : name.replace("`", "``");
    }

    /**
     * Doubles backslashes first and then single quotes, so a\b'c becomes a\\b''c, which MySQL
     * reads back as the original text.
     */
    private static String quoteLiteral(String text) {
        return text == null ? null : text.replace("\\", "\\\\").replace("'", "''");
    }
}
