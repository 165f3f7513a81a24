/*
 * Supplies SQL Server column metadata and T-SQL for adding, renaming and altering a column. The
 * length and precision type lists come from a shared SqlServerTableFunImpl. Properties of an
 * existing column are read through SqlColum and normalised: defaults are stripped of their
 * parentheses, and type strings are given their precision and scale. getUpdateSql joins an alter
 * column for the type, another for nullability, default-constraint changes found by a sysobjects
 * lookup, and an extended-property call for the comment, each only where source and target differ.
 * Column descriptions are held as MS_Description extended properties rather than in the column
 * definition.
 */
package com.hh.frame.create_dbobj.column;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.table.sqlserver.SqlServerDataTypeEnum;
import com.hh.frame.create_dbobj.table.sqlserver.SqlServerTableFunImpl;
import com.hh.frame.dbobj2.sqlserver.tab.SqlColum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SqlServerColumn extends AbsColumn {
    /**
     * One SqlServerTableFunImpl per instance answers both the single-length and the two-length
     * type questions.
     */
    private final SqlServerTableFunImpl impl = new SqlServerTableFunImpl();
    @Override
    public List<String> getColTypes() {
        List<String> strings = new ArrayList<>();
        for (SqlServerDataTypeEnum typeEnum : SqlServerDataTypeEnum.values()) {
            strings.add(typeEnum.name());
        }
        return strings;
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
        return SqlServerDataTypeEnum.BIGINT.name();
    }

    @Override
    public List<String> getAutoIncreaseType() {
        // Only these five types are offered for identity columns, the ones getAddColSql marks with
        // identity.
        List<String> strings = new ArrayList<>();
        strings.add(SqlServerDataTypeEnum.INT.name());
        strings.add(SqlServerDataTypeEnum.BIGINT.name());
        strings.add(SqlServerDataTypeEnum.FLOAT.name());
        strings.add(SqlServerDataTypeEnum.TINYINT.name());
        strings.add(SqlServerDataTypeEnum.SMALLINT.name());
        return strings;
    }

    @Override
    public String getRenameColumnSql(String schemaName, String tabName, String colName, String newName) {
        // sp_rename takes the old name as one N'schema.table.column' string and the new name on
        // its own. Each part has its quotes doubled, e.g. it's becomes it''s.
        return String.format("execute sp_rename N'%s.%s.%s', N'%s', 'column'", escapeLiteral(schemaName), escapeLiteral(tabName), escapeLiteral(colName), escapeLiteral(newName));
    }

    @Override
    public String getAddColSql(String schemaName, String tabName, String colName, String colType, String defVal, String iSNull, String annotation, boolean is_auto_in) {
        StringBuilder sql = new StringBuilder();
        sql.append(String.format("alter table \"%s\".\"%s\" add %s %s", schemaName, tabName, colName, colType));
        // Nullability is always written: only "true", in any case, gives not null, and anything
        // else, null included, writes null explicitly.
        if(Boolean.parseBoolean(iSNull)){
            sql.append(" not null ");
        }else {
            sql.append(" null ");
        }
        if(is_auto_in){
            // identity follows the nullability with no seed or increment, so the server's own
            // starting values of 1 and 1 apply.
            sql.append("identity ");
        }
        // A non-blank defVal is inserted raw, so a text default has to carry its own quotes.
        if(StringUtils.isNotBlank(defVal)){
            sql.append(" default ");
            sql.append(defVal);
        }
        // When defVal is null this appends the text "default null", except on an identity column,
        // which takes no default.
        if(defVal == null && !is_auto_in){
            sql.append(" default ").append(defVal);
        }
        if(StringUtils.isNotEmpty(annotation)){
            // The description goes into a separate sp_addextendedproperty call after a blank line,
            // with all four values escaped.
            sql.append("\n\n").append(String.format("execute sp_addextendedproperty N'MS_Description', '%s', N'SCHEMA', N'%s', N'TABLE', N'%s', N'COLUMN', N'%s'", escapeLiteral(annotation), escapeLiteral(schemaName), escapeLiteral(tabName), escapeLiteral(colName)));
        }
        return sql.toString();
    }

    @Override
    public Map<String,String> getColumnProp(Connection conn, String schemaName, String tabName, String colName) throws SQLException {
        SqlColum sqlColum = new SqlColum(conn, schemaName, tabName);
        Map<String, String> propMap = sqlColum.getProp(colName);
        String default_value = propMap.get("default_value");
        if(StringUtils.isNotEmpty(default_value)){
            // SQL Server stores defaults wrapped in parentheses, e.g. ((0)) or (getdate()); the outer
            // pair and the pair around a number are removed, so these become 0 and getdate().
            default_value = default_value.replaceFirst("^\\((.*)\\)$", "$1").replaceFirst("^\\(([-+]?[0-9.]+)\\)$", "$1");
            propMap.put("default_value", default_value);
        }else {
            // An empty or missing default is reported as the text "null" rather than left blank.
            propMap.put("default_value", "null");
        }
        // not_null is "true" only when is_null_value is "0". extra becomes auto_increment when
        // auto_increment is "1"; otherwise the raw value is copied.
        propMap.put("not_null", "0".equals(propMap.get("is_null_value")) + "");
        propMap.put("extra", "1".equals(propMap.get("auto_increment")) ? "auto_increment" : propMap.get("auto_increment"));
        String precision = propMap.get("precision");
        String scale = propMap.get("scale");
        // The precision alone is written only with a zero scale, like in OracleColumn, so
        // decimal with 18 and 2 becomes decimal(18,2).
        if(!"0".equals(precision) && "0".equals(scale)){
            propMap.put("type", propMap.get("type")+"("+propMap.get("precision")+")");
        }
        if(!"0".equals(scale)){
            propMap.put("type", propMap.get("type")+"("+propMap.get("precision")+","+propMap.get("scale")+")");
        }
        // The normalised map goes to the inherited one-argument getColumnProp, which builds the
        // returned map.
        return getColumnProp(propMap);
    }

    @Override
    public String getUpdateSql(Map<String, String> source, Map<String, String> target, String colType, boolean autoIncrease){
        // 初始化数据
        String schema = target.get("schema");
        String tableName = target.get("tableName");
        String colName = target.get("colName");
        String sql = "";
        // 比较数据
        if (!source.get("col_type").toUpperCase().equals(colType)) {// 比较类型
            // This statement has no leading line break, while each later part begins with its own
            // blank line to separate the statements.
            sql = String.format("alter table \"%s\".\"%s\" alter column %s %s", schema, tableName, colName, colType);
        }
        // 追加数据
        sql += getUpdateNotNullSql(source, target, colType)
                + getUpdateDefaultSql(source, target)
                + getUpdateCommentSql(source, target);
        return sql;
    }

    /**
     * nonNull 比较
     */
    private static String getUpdateNotNullSql(Map<String, String> source, Map<String, String> target, String type){
        String schema = target.get("schema");
        String tableName = target.get("tableName");
        String colName = target.get("colName");
        // SQL Server's alter column needs the data type along with the nullability, so colType is
        // repeated, e.g. alter column price decimal(18,2) NOT NULL.
        String sql = String.format("\n\nalter table \"%s\".\"%s\" alter column %s %s", schema, tableName, colName, type);
        // target must hold not_null. When the values differ, a "true" in source yields NULL, and
        // anything else yields NOT NULL.
        if(!target.get("not_null").equals(source.get("not_null"))){
            if(Boolean.parseBoolean(source.get("not_null"))){
                return sql + " NULL";
            }else {
                return sql + " NOT NULL";
            }
        }
        return "";
    }

    /**
     * default 比较
     */
    private String getUpdateDefaultSql(Map<String, String> source, Map<String, String> target){
        String schema = target.get("schema");
        String tableName = target.get("tableName");
        String colName = target.get("colName");
        StringBuilder builder = new StringBuilder();
        // The lookup runs on the connection given to getColumn; SQL Server names default
        // constraints DF__table__column__suffix, and this search finds one by that pattern.
        if(!source.get("default").equals(target.get("default"))) {
            try {
                String defSql = "select * from sysobjects " +
                        "where name like 'DF__" + escapeLiteral(tableName) + "__" + escapeLiteral(colName) + "__%'";
                Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, defSql);
                // source must hold default. A non-empty target default first drops any constraint
                // found, since a column holds only one default constraint, and then adds the new
                // one as add default ... for column.
                if(StringUtils.isNotEmpty(target.get("default"))){
                    if(map.size() > 0){ // 有默认值 先删 再创建
                        builder.append("\n\n").append("alter table ").append("\"").append(schema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" drop constraint ").append(map.get("name"));
                    }
                    builder.append("\n\n").append("alter table ").append("\"").append(schema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" add default ").append(target.get("default")).append(" for ").append(colName);
                }else if(map.size() > 0){ // 没有默认值 有已存在默认值约束则删除默认值约束
                    builder.append("\n\n").append("alter table ").append("\"").append(schema).append("\"").append(".").append("\"").append(tableName).append("\"").append(" drop constraint ").append(map.get("name"));
                }
            } catch (SQLException e) {
                // Without the lookup the default cannot be changed, so the update fails.
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }

    /**
     * comment 比较
     */
    private static String getUpdateCommentSql(Map<String, String> source, Map<String, String> target){
        String schema = target.get("schema");
        String tableName = target.get("tableName");
        String colName = target.get("colName");
        String annotation = target.get("annotation");
        // 改注释
        if(!annotation.equals(source.get("annotation"))){
            // The update procedure needs an existing property, so sp_addextendedproperty is chosen
            // when source has no description.
            String exe = "sp_updateextendedproperty";
            if(StringUtils.isEmpty(source.get("annotation"))){
                exe = "sp_addextendedproperty";
            }
            // annotation must not be null. An empty target annotation returns "", so an existing
            // description is never removed here.
            if(StringUtils.isNotEmpty(annotation)){ // 更新注释
                return String.format("\n\nEXECUTE %s N'MS_Description', '%s', N'SCHEMA', N'%s', N'TABLE', N'%s', N'COLUMN', N'%s'", exe, escapeLiteral(annotation), escapeLiteral(schema), escapeLiteral(tableName), escapeLiteral(colName));
            }
        }
        return "";
    }

    private static String escapeLiteral(String value) {
        // Doubling single quotes keeps each value inside its '...' or N'...' literal; null is
        // returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
