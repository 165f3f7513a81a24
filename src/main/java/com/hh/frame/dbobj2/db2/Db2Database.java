/*
 * Reads DB2 schemas from syscat.schemata over a connection that the caller keeps open.
 */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 当前数据库的模式
 */
public class Db2Database {

    /**
     * The aliases set the map keys, which SqlQueryUtil lowercases. The trailing space lets an
     * order by or where clause be appended.
     */
    private static final String SCHEMA_SQL = "select schemaname as schema_name, owner, definer, create_time, remarks as comment "
            + "from syscat.schemata ";

    private final Connection conn;

    public Db2Database(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllSchema() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, SCHEMA_SQL + "order by schemaname");
    }

    public Map<String, String> getSchemaProp(String name) throws SQLException {
        // Returns an empty map when no schema has that name.
        return SqlQueryUtil.selectOneStrMap(conn, SCHEMA_SQL + "where schemaname = ?", name);
    }
}
