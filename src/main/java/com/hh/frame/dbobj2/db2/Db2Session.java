/*
 * Lists the names of one kind of object in a DB2 schema, sorted by name. Each query returns only
 * the name column.
 */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * 模式下的对象名
 */
public class Db2Session {

    private final Connection conn;

    private final String schemaName;

    public Db2Session(Connection conn, String schemaName) {
        this.conn = conn;
        this.schemaName = schemaName;
    }

    public List<String> getSubObjNames(Db2SessionEnum type) throws SQLException {
        String sql;
        switch (type) {
            case table:
                sql = "select tabname from syscat.tables where type in ('T', 'U') and tabschema = ? order by tabname";
                break;
            case view:
                sql = "select viewname from syscat.views where viewschema = ? order by viewname";
                break;
            case function:
            case procedure:
                // The routine letter comes from the enum constant, not from caller text, so only
                // the schema is bound as a parameter.
                sql = "select routinename from syscat.routines where routineschema = ? and routinetype = '"
                        + (type == Db2SessionEnum.function ? "F" : "P") + "' order by routinename";
                break;
            case trigger:
                sql = "select trigname from syscat.triggers where trigschema = ? order by trigname";
                break;
            // Sequences and any other enum value use the sequence query.
            default:
                sql = "select seqname from syscat.sequences where seqschema = ? order by seqname";
        }
        // Values come from the first column; a query with no rows gives an empty list.
        return SqlQueryUtil.selectOneColumn(conn, sql, schemaName);
    }
}
