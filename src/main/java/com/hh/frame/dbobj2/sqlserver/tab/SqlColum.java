/*
 * Reads one column's properties for a table fixed at construction, using the SQL Server catalog
 * views, and returns them as a string map keyed by the query's aliases.
 */
package com.hh.frame.dbobj2.sqlserver.tab;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 表的列：type 为类型名，is_null_value、auto_increment 为 1 或 0，default_value 为带括号的默认值定义
 */
public class SqlColum {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    public SqlColum(Connection conn, String schemaName, String tableName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public Map<String, String> getProp(String columnName) throws SQLException {
        // Schema and table go through quotename before object_id, so a name containing a dot or a
        // bracket resolves as one identifier. The left join keeps a column that has no
        // MS_Description property, and its comment is then null.
        return SqlQueryUtil.selectOneStrMap(conn, "select c.name as column_name, type_name(c.user_type_id) as type, c.max_length as length, "
                + "c.precision, c.scale, cast(c.is_nullable as int) as is_null_value, cast(c.is_identity as int) as auto_increment, "
                + "object_definition(c.default_object_id) as default_value, cast(ep.value as nvarchar(4000)) as comment "
                + "from sys.columns c left join sys.extended_properties ep on ep.major_id = c.object_id and ep.minor_id = c.column_id "
                + "and ep.name = 'MS_Description' where c.object_id = object_id(quotename(?) + '.' + quotename(?)) and c.name = ?",
                schemaName, tableName, columnName);
    }
}
