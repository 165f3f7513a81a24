/*
 * Builds the CREATE statement for one object in a Db2 schema from the SYSCAT catalog views. Views,
 * routines and triggers return their stored text. Sequence DDL is assembled from the sequence's
 * catalog attributes. Tables are handed to the Db2Table class in the tab package.
 */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.db2.tab.Db2Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 模式下单个对象的建对象语句；函数和存储过程以 specificname 指定
 */
public class Db2SessionObj {

    private final Connection conn;

    private final String schemaName;

    private final Db2SessionEnum type;

    private final String name;

    public Db2SessionObj(Connection conn, String schemaName, Db2SessionEnum type, String name) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.type = type;
        this.name = name;
    }

    public String getCreateSql() throws SQLException {
        String sql;
        // The view, routine and trigger cases only pick a query here, then share the single-column
        // lookup after the switch. The sequence and table cases return directly.
        switch (type) {
            case view:
                sql = "select text from syscat.views where viewschema = ? and viewname = ?";
                break;
            case function:
            // Both kinds read SYSCAT.ROUTINES and are matched on specificname, so name must be the
            // specific name and not the routine name.
            case procedure:
                sql = "select text from syscat.routines where routineschema = ? and specificname = ?";
                break;
            case trigger:
                sql = "select text from syscat.triggers where trigschema = ? and trigname = ?";
                break;
            case sequence:
                Map<String, String> seq = SqlQueryUtil.selectOneStrMap(conn, "select typename, start, increment, minvalue, maxvalue, "
                        + "cycle, cache, order from syscat.sequences where seqschema = ? and seqname = ?", schemaName, name);
                // Y in cycle or order gives CYCLE or ORDER, and anything else gives the NO form. A
                // cache of 0 gives NO CACHE, while for example 20 gives CACHE 20.
                return "CREATE SEQUENCE \"" + schemaName + "\".\"" + name + "\" AS " + seq.get("typename") + " START WITH " + seq.get("start")
                        + " INCREMENT BY " + seq.get("increment") + " MINVALUE " + seq.get("minvalue") + " MAXVALUE " + seq.get("maxvalue")
                        + ("Y".equals(seq.get("cycle")) ? " CYCLE" : " NO CYCLE") + ("0".equals(seq.get("cache")) ? " NO CACHE" : " CACHE "
                        + seq.get("cache")) + ("Y".equals(seq.get("order")) ? " ORDER;" : " NO ORDER;");
            default:
                // Only table reaches this branch, since every other constant has its own case
                // above.
                return new Db2Table(conn, schemaName, name).getCreateSql();
        }
        List<String> text = SqlQueryUtil.selectOneColumn(conn, sql, schemaName, name);
        // An empty result list gives an empty string, and only the first row's text is used.
        return text.isEmpty() ? "" : text.get(0);
    }
}
