/*
 * Produces the create statement for one schema object: synonyms and user types are rebuilt from
 * sys.synonyms and sys.types, and every other kind takes its module text from object_definition.
 */
package com.hh.frame.dbobj2.sqlserver;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 模式下的单个对象的建对象语句：视图、函数、存储过程、规则、触发器取 sys.sql_modules 中的定义
 */
public class SqlSessionObj {

    private final Connection conn;

    private final String schemaName;

    private final SqlSessionEnum type;

    private final String name;

    public SqlSessionObj(Connection conn, String schemaName, SqlSessionEnum type, String name) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.type = type;
        this.name = name;
    }

    public String getCreateSql() throws SQLException {
        // Both parts are bracket-quoted with ] doubled, so schema dbo and name a]b give
        // [dbo].[a]]b].
        String fullName = "[" + schemaName.replace("]", "]]") + "].[" + name.replace("]", "]]") + "]";
        if (type == SqlSessionEnum.synonym) {
            return "CREATE SYNONYM " + fullName + " FOR " + SqlQueryUtil.selectOneColumn(conn, "select base_object_name "
                    + "from sys.synonyms where schema_id = schema_id(?) and name = ?", schemaName, name).get(0) + ";";
        }
        if (type == SqlSessionEnum.type) {
            Map<String, String> prop = SqlQueryUtil.selectOneStrMap(conn, "select type_name(t.system_type_id) as base, "
                    + "t.max_length, t.precision, t.scale, cast(t.is_nullable as int) as is_nullable from sys.types t "
                    + "where t.schema_id = schema_id(?) and t.name = ?", schemaName, name);
            String base = prop.get("base");
            // Types ending in char or binary get a length, with -1 meaning max; n-prefixed ones
            // store bytes, so nvarchar with max_length 100 becomes nvarchar(50). decimal and
            // numeric get (precision,scale), such as (10,2), and all other types get no size.
            String size = base.endsWith("char") || base.endsWith("binary") ? "(" + ("-1".equals(prop.get("max_length")) ? "max"
                    : base.startsWith("n") ? Integer.parseInt(prop.get("max_length")) / 2 : prop.get("max_length")) + ")"
                    : "decimal".equals(base) || "numeric".equals(base) ? "(" + prop.get("precision") + "," + prop.get("scale") + ")" : "";
            // The is_nullable flag from sys.types chooses between NULL and NOT NULL.
            return "CREATE TYPE " + fullName + " FROM " + base + size + ("1".equals(prop.get("is_nullable")) ? " NULL;" : " NOT NULL;");
        }
        List<String> define = SqlQueryUtil.selectOneColumn(conn, "select object_definition(object_id(?))", fullName);
        // object_definition yields null for objects without module text, such as tables, and the
        // result is then an empty string.
        return define.isEmpty() || define.get(0) == null ? "" : define.get(0);
    }
}
