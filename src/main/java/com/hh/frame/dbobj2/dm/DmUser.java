/*
 * Extends the Oracle user queries with a DM schema listing from SYSOBJECTS and with a DM form of
 * the CREATE USER text.
 */
package com.hh.frame.dbobj2.dm;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.ora.OraUser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 用户与模式：达梦的模式在 SYSOBJECTS 中，TYPE$ 为 SCH，PID 为所属用户
 */
public class DmUser extends OraUser {

    private final Connection conn;

    public DmUser(Connection conn) {
        super(conn);
        this.conn = conn;
    }

    public List<Map<String, String>> getAllSchema() throws SQLException {
        // The owner is found by self-joining SYSOBJECTS on pid. The left join keeps schemas that
        // have no owner row.
        return SqlQueryUtil.selectStrMapList(conn, "select s.id, s.name, u.name as owner from sysobjects s "
                + "left join sysobjects u on u.id = s.pid where s.type$ = 'SCH' order by s.name");
    }

    /**
     * 建用户语句，密码不可读，以星号代替
     */
    @Override
    public String getUserCreateSql(String name) throws SQLException {
        Map<String, String> prop = getUserProp(name);
        // The password is always the fixed masked placeholder. DEFAULT TABLESPACE is added only
        // when the user properties carry a non-null table_space.
        return "CREATE USER \"" + name.replace("\"", "\"\"") + "\" IDENTIFIED BY \"******\""
                + (prop.get("table_space") == null ? "" : " DEFAULT TABLESPACE \"" + prop.get("table_space") + "\"") + ";";
    }
}
