/*
 * Reads MySQL accounts from mysql.user and their SHOW CREATE USER text. An account is keyed by
 * user and host together, exposed as user_name in the user@host form that concat builds.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.userMr.UsrMrUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 用户，user_name 形如 user@host
 */
public class MysqlUser {

    private final Connection conn;

    public MysqlUser(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllUser() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, "select host, user, concat(user, '@', host) as user_name, max_questions, "
                + "max_updates, max_connections from mysql.user order by user, host");
    }

    /**
     * mysql.user 的全部列（列名小写，权限列如 select_priv 为 Y 或 N）和 user_name
     *
     * @param userHost user@host
     */
    public Map<String, String> getUserProp(String userHost) throws SQLException {
        // UsrMrUtil splits user@host into its user and host parts, which are bound as parameters.
        return SqlQueryUtil.selectOneStrMap(conn, "select u.*, concat(u.user, '@', u.host) as user_name from mysql.user u "
                + "where u.user = ? and u.host = ?", UsrMrUtil.subMysqlUsr(userHost), UsrMrUtil.subMysqlHost(userHost));
    }

    /**
     * @param userHost 形如 `user`@`host`
     */
    public String getUserCreateSql(String userHost) throws SQLException {
        // userHost is spliced verbatim into the statement, whereas getUserProp binds its parts, so
        // it must already be in quoted form. The first value of the single result column gets a
        // trailing semicolon.
        return SqlQueryUtil.selectOneColumn(conn, "show create user " + userHost).get(0) + ";";
    }
}
