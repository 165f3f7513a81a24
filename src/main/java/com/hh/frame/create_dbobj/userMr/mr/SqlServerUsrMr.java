/*
 * Builds SQL Server T-SQL text for creating, altering, granting, revoking and renaming logins, and
 * reads server roles and per-database access for a login. getCreateSql and getUpdateSql assemble
 * CREATE LOGIN or ALTER LOGIN clauses from form values keyed by UsrItem. Both finish with the
 * ENABLE or DISABLE statement from getAllowLoginSql. The read methods run queries through
 * SqlQueryUtil on the caller's connection and turn the returned names into role/grant or
 * perm/grant maps. Only the login form type produces statements; any other type yields an empty
 * string.
 */
package com.hh.frame.create_dbobj.userMr.mr;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.userMr.base.SqlServerAuthType;
import com.hh.frame.create_dbobj.userMr.base.UsrFormType;
import com.hh.frame.create_dbobj.userMr.base.UsrItem;
import com.hh.frame.dbobj2.version.VersionBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SqlServerUsrMr extends AbsUsrMr {

  public SqlServerUsrMr(VersionBean bean) {
    super(bean);
  }

  @Override
  public String getCreateSql(UsrFormType type, Map<UsrItem, String> datas) {
    StringBuffer p_buffer = new StringBuffer();
    // Any other form type falls through and returns an empty string. The authentication_type value
    // must be present, since equals is called on it.
    if (type == UsrFormType.login) {//登录名
      //  登录    CREATE  LOGIN  name:WITH {PASSWORD,DEFAULT_DATABASE}
      p_buffer
          .append(String.format("CREATE LOGIN [%s] ", datas.get(UsrItem.usr_name)));
      if (datas.get(UsrItem.authentication_type).equals(SqlServerAuthType.windows.name())) {//windows 用户
        p_buffer.append(" FROM WINDOWS WITH");
      } else {
        // Single quotes in the password are doubled so the literal stays closed, e.g. a'b becomes
        // PASSWORD='a''b'. Each option ends in a comma, and the DEFAULT_DATABASE clause that
        // always follows closes the list without a trailing comma.
        p_buffer.append(String.format(" WITH PASSWORD='%s',",
            StringUtils.replace(datas.get(UsrItem.usr_pwd), "'", "''")));
        // parseBoolean is true only for the text true in any letter case; null or any other value
        // leaves the option out.
        if (Boolean.parseBoolean(datas.get(UsrItem.pwd_force_expired))) {//强制过期
          p_buffer.append(" CHECK_EXPIRATION = ON,");
        }
        if (Boolean.parseBoolean(datas.get(UsrItem.pwd_force_strategy))) {//强制密码策略
          p_buffer.append(" CHECK_POLICY = ON,");
        }
      }
      p_buffer
          .append(String.format(" DEFAULT_DATABASE = %s ", datas.get(UsrItem.default_database)));
      p_buffer.append(";");
      p_buffer.append(System.lineSeparator());
      // Boolean.valueOf gives false for a null or unrecognised allow_login, so such a login is
      // followed by the DISABLE statement.
      p_buffer.append(getAllowLoginSql(datas.get(UsrItem.usr_name),
          Boolean.valueOf(datas.get(UsrItem.allow_login))));
    }
    return p_buffer.toString();
  }

  /**
   * Returns one ALTER LOGIN statement ending in a line separator: ENABLE when allowLogin is true,
   * DISABLE otherwise.
   */
  private String getAllowLoginSql(String usr_name, boolean allowLogin) {
    if (!allowLogin) {
      return String.format("ALTER LOGIN [%s] DISABLE;%s"
          , usr_name, System.lineSeparator());
    } else {
      return String.format("ALTER LOGIN [%s] ENABLE;%s"
          , usr_name, System.lineSeparator());
    }
  }

  @Override
  public String getUpdateSql(UsrFormType type, Map<UsrItem, String> oldData,
      Map<UsrItem, String> newData) {
    // Only values that differ from oldData are emitted, except the password, which is sent
    // whenever the new value is not blank. authentication_type, default_database and allow_login
    // must be present in newData, since equals is called on them.
    String usr_name = newData.get(UsrItem.usr_name);
    StringBuffer p_sql_buffer = new StringBuffer();
    if (type == UsrFormType.login) {
      String sql = String.format("ALTER LOGIN [%s] ", usr_name);
      p_sql_buffer.append(sql);
      if (newData.get(UsrItem.authentication_type).equals(SqlServerAuthType.windows.name())) {
        //windows 不允许 修改密码
        p_sql_buffer.append(" FROM WINDOWS WITH");
      } else {
        p_sql_buffer.append(" WITH ");
        if (!StringUtils.isBlank(newData.get(UsrItem.usr_pwd))) {
          p_sql_buffer.append(String.format(" PASSWORD='%s',",
              StringUtils.replace(newData.get(UsrItem.usr_pwd), "'", "''")));
        }
      }
      if (!newData.get(UsrItem.default_database).equals(oldData.get(UsrItem.default_database))) {
        p_sql_buffer
            .append(String.format(" DEFAULT_DATABASE = %s,", newData.get(UsrItem.default_database)));
      }
      //需要排除   " FROM WINDOWS WITH" 的情况
      if (!p_sql_buffer.toString().trim().endsWith("WITH") && p_sql_buffer.toString().trim()
          .endsWith(",")) {
        p_sql_buffer = new StringBuffer(
            p_sql_buffer.substring(0, p_sql_buffer.lastIndexOf(",")));
        p_sql_buffer.append(";");
        p_sql_buffer.append(System.lineSeparator());
      } else {
        p_sql_buffer = new StringBuffer();
      }
      //后缀
      if (!newData.get(UsrItem.allow_login).equals(oldData.get(UsrItem.allow_login))) {
        p_sql_buffer.append(getAllowLoginSql(newData.get(UsrItem.usr_name),
            Boolean.parseBoolean(newData.get(UsrItem.allow_login))));
      }
    }

    return p_sql_buffer.toString();
  }

  @Override
  public String getGrantSql(String privsName, String usr) {
    // Switches to the database named by privsName, maps a database user of the same name to the
    // login, then adds it to db_owner. The user must exist before it can join the role, which
    // fixes this order.
    StringBuffer p_sql_buffer = new StringBuffer();
    p_sql_buffer.append(String.format("USE [%s];", privsName));
    p_sql_buffer.append(System.lineSeparator());
    p_sql_buffer.append(String.format("CREATE USER [%s] FOR LOGIN [%s];", usr, usr));
    p_sql_buffer.append(System.lineSeparator());
    p_sql_buffer.append(String.format("EXEC sp_addrolemember N'db_owner', N'%s';", StringUtils.replace(usr, "'", "''")));
    p_sql_buffer.append(System.lineSeparator());
    return p_sql_buffer.toString();
  }

  @Override
  public String getRevokeSql(String privsName, String usr) {
    // Drops the database user of that name in the given database; the server login itself is not
    // touched by this statement.
    StringBuffer p_sql_buffer = new StringBuffer();
    p_sql_buffer.append(String.format("USE [%s];", privsName));
    p_sql_buffer.append(System.lineSeparator());
    p_sql_buffer.append(String.format("EXEC sp_dropuser '%s';", StringUtils.replace(usr, "'", "''")));
    p_sql_buffer.append(System.lineSeparator());
    return p_sql_buffer.toString();
  }

  @Override
  protected List<String> getServerPrivs(Connection conn) throws SQLException {
    // The entries returned as privileges are the database names on the server, sorted by name.
    String sql = "SELECT name as db FROM Master..SysDatabases ORDER BY Name";
    List<String> privileges = SqlQueryUtil.selectOneColumn(conn, sql);
    return privileges;
  }

  @Override
  protected List<String> getRoles(Connection conn) throws SQLException {
    // Type 'R' selects server roles from the server principals.
    String sql = "select name as role from sys.server_principals where type = 'R'";
    List<String> roles = SqlQueryUtil.selectOneColumn(conn, sql);
    return roles;
  }

  @Override
  public List<Map<String, String>> getUsrRoles(Connection conn, String usr) throws SQLException {
    String sql = "select g.name as role from sys.server_principals u, sys.server_principals g, sys.server_role_members m  \n"
        + "where g.principal_id = m.role_principal_id  \n"
        + "and u.principal_id = m.member_principal_id  \n" + "and u.name = '%s'\n"
        + "order by 1";
    List<String> userRoles = SqlQueryUtil.selectOneColumn(conn,
        String.format(sql, StringUtils.replace(usr, "'", "''")));
    List<String> allRoles = getRoles(conn);
    List<Map<String, String>> roleMaps = new ArrayList<>();
    // Each server role except public (in any case) becomes a map with keys role and grant. grant
    // is true when the user is a member; the membership check is case-sensitive.
    for (String role : allRoles) {
      if ("public".equalsIgnoreCase(role)) {
        continue;
      }
      HashMap<String, String> hashMap = new HashMap<>();
      hashMap.put("role", role);
      if (userRoles.contains(role)) {
        hashMap.put("grant", Boolean.TRUE.toString());
      } else {
        hashMap.put("grant", Boolean.FALSE.toString());
      }
      roleMaps.add(hashMap);
    }
    return roleMaps;
  }

  @Override
  public List<Map<String, String>> getUsrServerPrivs(Connection conn, String usr)
      throws SQLException {
    List<String> allPerms = getServerPrivs(conn);
    List<Map<String, String>> mapList = new ArrayList<>();
    // Runs one query per database. The login counts as granted there when that database has a
    // principal with the same sid.
    for (String perm : allPerms) {
      String sql = String.format(
          "SELECT DP.name \n"
              + "FROM [%s].sys.database_principals DP ,sys.server_principals SP\n"
              + "WHERE SP.sid = DP.sid AND SP.name = '%s'",
          perm, StringUtils.replace(usr, "'", "''"));
      List<String> myPerms = SqlQueryUtil.selectOneColumn(conn, sql);    //获取本人的角色权限
      HashMap<String, String> hashMap = new HashMap<>();
      if (!myPerms.isEmpty()) {
        hashMap.put("perm", perm);
        hashMap.put("grant", Boolean.TRUE.toString());
      } else {
        hashMap.put("perm", perm);
        hashMap.put("grant", Boolean.FALSE.toString());
      }
      mapList.add(hashMap);
    }
    return mapList;
  }

  @Override
  public int reNameUsr(String newName, String oldName, Connection conn) throws SQLException {
    String  sql = "ALTER LOGIN [%s] WITH NAME = [%s]";
    // One pair of surrounding double quotes is removed from the new name only, e.g. "bob" becomes
    // bob. The return value is the count reported by executeUpdate.
    newName = newName.endsWith("\"") && newName.startsWith("\"") ? newName.substring(1, newName.length() - 1) : newName;
    return SqlExeUtil.executeUpdate(conn, String.format(sql, oldName, newName));
  }
}
