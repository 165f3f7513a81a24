/*
 * Lists object names in one schema of the current database, reading sys.types for user-defined
 * types and sys.objects for every other kind.
 */
package com.hh.frame.dbobj2.sqlserver;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 模式下的对象名
 */
public class SqlSession {

    private final Connection conn;

    private final String schemaName;

    public SqlSession(Connection conn, String schemaName) {
        this.conn = conn;
        this.schemaName = schemaName;
    }

    public List<String> getSubObjNames(SqlSessionEnum type) throws SQLException {
        // The type kind has no sys.objects codes, so it is handled first; is_user_defined = 1
        // leaves out built-in types.
        if (type == SqlSessionEnum.type) {
            return SqlQueryUtil.selectOneColumn(conn, "select t.name from sys.types t where t.schema_id = schema_id(?) "
                    + "and t.is_user_defined = 1 order by t.name", schemaName);
        }
        // The enum's quoted codes are pasted into the IN list, so function becomes 'FN', 'IF',
        // 'TF', 'FS', 'FT'.
        return SqlQueryUtil.selectOneColumn(conn, "select o.name from sys.objects o where o.schema_id = schema_id(?) "
                + "and o.type in (" + type.objTypes + ") order by o.name", schemaName);
    }
}
