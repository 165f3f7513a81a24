/*
 * Describes one DM schema. Its property row comes from SYSOBJECTS, where the owner is the object
 * whose id equals the schema's pid, and getCreateSql builds CREATE SCHEMA from that row. Object
 * listings and validity checks are passed to an OraSchema built on the same connection and schema
 * name, with the object kind converted through toOra.
 */
package com.hh.frame.dbobj2.dm;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.ora.OraSchema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 模式：属性、建模式语句和模式下的对象列表
 */
public class DmSchema {

    private final Connection conn;

    private final String schemaName;

    private final OraSchema oraSchema;

    public DmSchema(Connection conn, String schemaName) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.oraSchema = new OraSchema(conn, schemaName);
    }

    public Map<String, String> getProp() throws SQLException {
        // The left self-join keeps a schema whose pid matches no object, leaving owner null.
        return SqlQueryUtil.selectOneStrMap(conn, "select s.id, s.name as schema_name, u.name as owner, s.crtdate as create_time "
                + "from sysobjects s left join sysobjects u on u.id = s.pid where s.type$ = 'SCH' and s.name = ?", schemaName);
    }

    public String getCreateSql() throws SQLException {
        String owner = getProp().get("owner");
        // AUTHORIZATION is added only when an owner was found. Double quotes in both names are
        // doubled.
        return "CREATE SCHEMA \"" + schemaName.replace("\"", "\"\"") + "\""
                + (owner == null ? "" : " AUTHORIZATION \"" + owner.replace("\"", "\"\"") + "\"") + ";";
    }

    public List<Map<String, String>> getChildList(DmSessionEnum type) throws SQLException {
        return oraSchema.getChildList(type.toOra());
    }

    public List<Map<String, String>> queryIsVaild(String packageName) throws SQLException {
        return oraSchema.queryIsVaild(packageName);
    }
}
