/*
 * Builds a text report of one object's compile errors from all_errors, one line per error in type
 * and sequence order, optionally preceded by the object's DDL from dbms_metadata.
 */
package com.hh.frame.dbobj2.ora.pack;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.ora.OraSessionEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 对象的编译错误
 */
public class OracleCompileTool {

    private final Connection conn;

    private final String owner;

    private final OraSessionEnum type;

    private final String name;

    public OracleCompileTool(Connection conn, String owner, OraSessionEnum type, String name) {
        this.conn = conn;
        this.owner = owner;
        this.type = type;
        this.name = name;
    }

    /**
     * ALL_ERRORS 中的编译错误，每行一条（行/列: 内容）；包的错误含包头和包体
     *
     * @param withSource 为 true 时先给出对象的源码（包为包头和包体），错误作为注释附在其后
     */
    public String getErrorMsg(boolean withSource) throws SQLException {
        // For either package kind, the second bound type is PACKAGE BODY and the DDL is fetched as
        // PACKAGE, so head and body are reported together; other kinds bind their own type twice.
        boolean isPack = type == OraSessionEnum.pack || type == OraSessionEnum.packbody;
        List<Map<String, String>> errors = SqlQueryUtil.selectStrMapList(conn, "select type, line, position, text from all_errors "
                + "where owner = ? and name = ? and type in (?, ?) order by type, sequence", owner, name, type.getObjectType(),
                isPack ? "PACKAGE BODY" : type.getObjectType());
        StringBuilder sb = new StringBuilder();
        if (withSource) {
            sb.append(SqlQueryUtil.selectOneColumn(conn, "select dbms_metadata.get_ddl(?, ?, ?) from dual",
                    isPack ? "PACKAGE" : type.getMetaType(), name, owner).get(0));
        }
        for (Map<String, String> error : errors) {
            // A newline is added only when something already precedes, so without source the
            // report starts directly with the first error, and with no errors and no source it is
            // empty. With source, each error gets a "-- " prefix, as in "-- PACKAGE BODY 12/5:
            // <text>".
            sb.append(sb.length() == 0 ? "" : "\n").append(withSource ? "-- " : "").append(error.get("type")).append(" ")
                    .append(error.get("line")).append("/").append(error.get("position")).append(": ").append(error.get("text").trim());
        }
        return sb.toString();
    }
}
