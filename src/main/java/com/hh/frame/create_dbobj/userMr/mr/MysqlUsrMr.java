/*
 * Generates MySQL account SQL as text. It covers CREATE USER with optional per-hour and
 * concurrent-connection limits, an update script of RENAME, password and limit statements built
 * from old and new field maps, and global GRANT or REVOKE lines. Statement shape depends on
 * versionBean's major version: 8 and above use WITH clauses and ALTER USER. Names are backquoted
 * and passwords quoted through the private escape helpers, and limit values pass through numValue.
 * Only reNameUsr and getUsrServerPrivs touch the connection.
 */
package com.hh.frame.create_dbobj.userMr.mr;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.create_dbobj.userMr.UsrMrUtil;
import com.hh.frame.create_dbobj.userMr.base.MysqlPerm;
import com.hh.frame.create_dbobj.userMr.base.UsrFormType;
import com.hh.frame.create_dbobj.userMr.base.UsrItem;
import com.hh.frame.dbobj2.mysql.MysqlUser;
import com.hh.frame.dbobj2.version.VersionBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MysqlUsrMr extends AbsUsrMr {

    public MysqlUsrMr(VersionBean bean) {
        super(bean);
    }

    /**
     * Returns one or two statements. On version 5, with name bob, host %, password p'w and
     * max_query 100, it gives "CREATE USER `bob`@`%` IDENTIFIED BY 'p''w' ;" followed by "GRANT
     * USAGE ON *.* TO `bob`@`%` WITH  MAX_QUERIES_PER_HOUR 100 ;". On 8 the WITH clause is
     * appended to the CREATE USER line instead.
     */
    @Override
    public String getCreateSql(UsrFormType type, Map<UsrItem, String> datas) {
        StringBuffer buffer = new StringBuffer();
        String usrHost = String.format("`%s`@`%s`", escIdent(datas.get(UsrItem.usr_name)), escIdent(datas.get(UsrItem.host_limit)));
        //create user
        buffer.append(String.format("CREATE USER %s IDENTIFIED BY '%s' ",
                usrHost, escLiteral(datas.get(UsrItem.usr_pwd))));
        //设置连接
        String connSettingSql = String.format("GRANT USAGE ON *.* TO %s WITH ", usrHost);
        // From major version 8 the limits are folded into CREATE USER as a trailing WITH clause;
        // older versions end CREATE USER and issue a separate GRANT USAGE.
        if (versionBean.getBigVer() >= 8) {
            connSettingSql = " WITH ";
        } else {
            buffer.append(";");
            buffer.append(System.lineSeparator());
        }
        StringBuffer maxBuffer = new StringBuffer();
        maxBuffer.append(connSettingSql);
        // Blank limits are left out; each limit that is present must parse as a long, or numValue
        // throws.
        if (!StringUtils.isBlank(datas.get(UsrItem.max_query))) {
            maxBuffer.append(String.format(" MAX_QUERIES_PER_HOUR %s ", numValue(datas.get(UsrItem.max_query))));
        }
        if (!StringUtils.isBlank(datas.get(UsrItem.max_cons))) {
            maxBuffer.append(String.format(" MAX_CONNECTIONS_PER_HOUR %s ", numValue(datas.get(UsrItem.max_cons))));
        }
        if (!StringUtils.isBlank(datas.get(UsrItem.max_update))) {
            maxBuffer.append(String.format(" MAX_UPDATES_PER_HOUR %s ", numValue(datas.get(UsrItem.max_update))));
        }
        if (!StringUtils.isBlank(datas.get(UsrItem.con_cons))) {
            maxBuffer.append(String.format(" MAX_USER_CONNECTIONS %s ", numValue(datas.get(UsrItem.con_cons))));
        }
        // When no limit was added the buffer still equals the prefix and nothing is appended. From
        // 8 on the CREATE USER statement then keeps no terminating semicolon.
        if (!maxBuffer.toString().equals(connSettingSql)) {
            maxBuffer.append(";");
            maxBuffer.append(System.lineSeparator());
            buffer.append(maxBuffer);
        }

        return buffer.toString();
    }

    /**
     * Compares the old and new maps field by field and emits statements only for what changed, so
     * identical maps give an empty string. oldData must hold non-null usr_name, host_limit,
     * usr_pwd and the four limit values, and newData must hold non-null usr_name and host_limit,
     * because these are dereferenced directly.
     */
    @Override
    public String getUpdateSql(UsrFormType type, Map<UsrItem, String> oldData, Map<UsrItem, String> newData) {
        StringBuffer buffer = new StringBuffer();
        String newName = String.format("`%s`@`%s`", newData.get(UsrItem.usr_name).replaceAll("`", "``"), newData.get(UsrItem.host_limit).replaceAll("`", "``"));
        String oldName = String.format("`%s`@`%s`", oldData.get(UsrItem.usr_name).replaceAll("`", "``"), oldData.get(UsrItem.host_limit).replaceAll("`", "``"));
        // The rename comes first, so the password and limit statements below address the account
        // by newName.
        if (!oldData.get(UsrItem.usr_name).equals(newData.get(UsrItem.usr_name)) || !oldData.get(UsrItem.host_limit).equals(newData.get(UsrItem.host_limit))) {
            buffer.append(String.format("RENAME USER %s TO %s;%s", oldName, newName, System.lineSeparator()));
        }
        if (!oldData.get(UsrItem.usr_pwd).equals(newData.get(UsrItem.usr_pwd))) {
            // Version 8 and above use ALTER USER ... IDENTIFIED BY; older versions use SET
            // PASSWORD with the PASSWORD() function.
            if (versionBean.getBigVer() >= 8) {
                buffer.append(String.format("ALTER USER %s IDENTIFIED BY '%s'; %s", newName, escLiteral(newData.get(UsrItem.usr_pwd)), System.lineSeparator()));
            } else {
                buffer.append(String.format("SET PASSWORD FOR %s = PASSWORD('%s'); %s", newName, escLiteral(newData.get(UsrItem.usr_pwd)), System.lineSeparator()));

            }
        }
        String connSettingSql = String.format("GRANT USAGE ON *.* TO %s WITH ", newName);
        if (versionBean.getBigVer() >= 8) {
            connSettingSql = String.format("ALTER USER %s  WITH ", newName);
        }
        StringBuffer maxBuffer = new StringBuffer();
        maxBuffer.append(connSettingSql);
        // A limit cleared to blank is written as 0, which MySQL reads as no limit; e.g. max_cons
        // changed from 10 to empty gives MAX_CONNECTIONS_PER_HOUR 0.
        if (!oldData.get(UsrItem.max_query).equals(newData.get(UsrItem.max_query))) {
            maxBuffer.append(String.format(" MAX_QUERIES_PER_HOUR %s ", StringUtils.isBlank(newData.get(UsrItem.max_query)) ? "0" : numValue(newData.get(UsrItem.max_query))));
        }
        if (!oldData.get(UsrItem.max_cons).equals(newData.get(UsrItem.max_cons))) {
            maxBuffer.append(String.format(" MAX_CONNECTIONS_PER_HOUR %s ", StringUtils.isBlank(newData.get(UsrItem.max_cons)) ? "0" : numValue(newData.get(UsrItem.max_cons))));
        }
        if (!oldData.get(UsrItem.max_update).equals(newData.get(UsrItem.max_update))) {
            maxBuffer.append(String.format(" MAX_UPDATES_PER_HOUR %s ", StringUtils.isBlank(newData.get(UsrItem.max_update)) ? "0" : numValue(newData.get(UsrItem.max_update))));
        }
        if (!oldData.get(UsrItem.con_cons).equals(newData.get(UsrItem.con_cons))) {
            maxBuffer.append(String.format(" MAX_USER_CONNECTIONS %s ", StringUtils.isBlank(newData.get(UsrItem.con_cons)) ? "0" : numValue(newData.get(UsrItem.con_cons))));
        }
        // The limit statement is appended only when at least one limit changed.
        if (!maxBuffer.toString().equals(connSettingSql)) {
            maxBuffer.append(";");
            maxBuffer.append(System.lineSeparator());
            buffer.append(maxBuffer);
        }
        return buffer.toString();

    }

    /**
     * privsName is inserted unescaped at global scope *.*; usr is a user@host string split by
     * UsrMrUtil.
     */
    @Override
    public String getGrantSql(String privsName, String usr) {
        return String.format("GRANT %s ON *.* TO %s;%s", privsName, UsrMrUtil.toMysqlUsrHost(usr), System.lineSeparator());
    }

    @Override
    public String getRevokeSql(String privsName, String usr) {
        String userName = UsrMrUtil.toMysqlUsrHost(usr);
        return String.format("REVOKE %s ON *.* FROM %s;%s", privsName, userName, System.lineSeparator());
    }

    /**
     * Builds the list from the MysqlPerm keywords in declaration order, without querying the
     * server.
     */
    @Override
    public List<String> getServerPrivs(Connection conn) throws SQLException {
        List<String> arrList = new ArrayList<>();
        for (MysqlPerm value : MysqlPerm.values()) {
            arrList.add(value.getPermKey());
        }
        return arrList;
    }

    @Override
    public List<String> getRoles(Connection conn) throws SQLException {
        return null;
    }

    @Override
    public List<Map<String, String>> getUsrRoles(Connection conn, String usr) throws SQLException {
        return null;
    }


    /**
     * Returns one map per MysqlPerm, with keys perm (the keyword) and grant ("true" or "false").
     * grant is true only when the user's property under the lowercased constant name, e.g.
     * select_priv, is exactly Y; the property map is expected to hold every such key.
     */
    @Override
    public List<Map<String, String>> getUsrServerPrivs(Connection conn, String usr) throws SQLException {
        MysqlUser user = new MysqlUser(conn);
        Map<String, String> map = user.getUserProp(usr);
        List<Map<String, String>> mapList = new ArrayList<>();
        for (MysqlPerm s : MysqlPerm.values()) {
            HashMap<String, String> retMap = new HashMap<>();
            retMap.put("perm", s.getPermKey());
            retMap.put("grant", Boolean.FALSE.toString());
            if (map.get(s.name().toLowerCase()).equals("Y")) {
                retMap.put("grant", Boolean.TRUE.toString());
            }
            mapList.add(retMap);
        }
        return mapList;
    }

    /**
     * Unlike the builders, this executes the rename directly and returns the update count; both
     * names are user@host strings.
     */
    @Override
    public int reNameUsr(String newName, String oldName, Connection conn) throws SQLException {
        String sql = "RENAME USER %s TO %s";
        return SqlExeUtil.executeUpdate(conn, String.format(sql, UsrMrUtil.toMysqlUsrHost(oldName), UsrMrUtil.toMysqlUsrHost(newName)));
    }

    /**
     * 转义反引号中的标识符
     */
    private static String escIdent(String value) {
        // Doubles backquotes so the value stays inside its `...` quoting; null passes through.
        return value == null ? null : value.replace("`", "``");
    }

    /**
     * 转义单引号中的字符串
     */
    private static String escLiteral(String value) {
        // Doubles backslashes, which MySQL treats as escapes in quoted strings, then doubles
        // single quotes: a\'b becomes a\\''b.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 解析数值限制
     */
    private static String numValue(String value) {
        // Trims and reparses, so " 007 " gives 7; non-numeric or out-of-range text throws
        // NumberFormatException, which keeps limit clauses to a plain integer.
        return String.valueOf(Long.parseLong(value.trim()));
    }

}
