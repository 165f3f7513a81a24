/*
 * Wraps an OraSessionObj built with the converted object kind, so a DM object's properties and DDL
 * are read exactly as for Oracle.
 */
package com.hh.frame.dbobj2.dm;

import com.hh.frame.dbobj2.ora.OraSessionObj;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 模式下的单个对象，属性与建对象语句与 Oracle 的取法相同
 */
public class DmSessionObj {

    /**
     * Every call forwards to this instance, and the class keeps no other state.
     */
    private final OraSessionObj obj;

    public DmSessionObj(Connection conn, String schemaName, DmSessionEnum type, String name) {
        this.obj = new OraSessionObj(conn, schemaName, type.toOra(), name);
    }

    public Map<String, String> getProp() throws SQLException {
        return obj.getProp();
    }

    public String getCreateSql() throws SQLException {
        return obj.getCreateSql();
    }
}
