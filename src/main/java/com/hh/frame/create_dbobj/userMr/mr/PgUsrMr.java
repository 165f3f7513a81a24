/*
 * Builds PostgreSQL role DDL, where both users and roles are created and altered as roles, and
 * treats CONNECT rights on each database as the "server privileges" to grant, revoke and list.
 * Create text is one CREATE ROLE with options, while updates emit a separate ALTER ROLE line for
 * each changed attribute. The privilege listing queries every non-template database, then checks
 * each with has_database_privilege. The role listing methods return null.
 */
package com.hh.frame.create_dbobj.userMr.mr;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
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

public class PgUsrMr extends AbsUsrMr {
	
	public PgUsrMr(VersionBean bean){
		super(bean);
	}

	@Override
	public String getCreateSql(UsrFormType type,Map<UsrItem, String> datas) {
		// The form type is ignored; every type produces the same CREATE ROLE statement.
		String userName = datas.get(UsrItem.usr_name);
		
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE ROLE ").append(String.format("%s ",userName));
		if(!StringUtils.isBlank(datas.get(UsrItem.usr_pwd))){
			// Single quotes in the password are doubled so it stays inside the quoted literal.
			sql.append(String.format(" PASSWORD '%s' ",datas.get(UsrItem.usr_pwd).replace("'", "''")));
		}
		if(!StringUtils.isBlank(datas.get(UsrItem.max_cons))){
			sql.append(String.format(" CONNECTION LIMIT %s ",datas.get(UsrItem.max_cons)));
		}
		if(!StringUtils.isBlank(datas.get(UsrItem.expired_time))){
			sql.append(String.format(" VALID UNTIL '%s' ",datas.get(UsrItem.expired_time)));
		}
		
		// parseBoolean is false for null or any text other than "true" ignoring case, so absent
		// flags yield NOLOGIN, NOSUPERUSER and so on.
		sql.append(Boolean.parseBoolean(datas.get(UsrItem.login_role)) ? "LOGIN ":"NOLOGIN ");
		sql.append(Boolean.parseBoolean(datas.get(UsrItem.super_role)) ? "SUPERUSER ":"NOSUPERUSER ");
		
		// CREATEDB and CREATEROLE are only written for non-superusers.
		if(!Boolean.parseBoolean(datas.get(UsrItem.super_role))){
			sql.append(Boolean.parseBoolean(datas.get(UsrItem.db_role)) ? "CREATEDB ":"NOCREATEDB ");
			sql.append(Boolean.parseBoolean(datas.get(UsrItem.auth_role)) ? "CREATEROLE ":"NOCREATEROLE ");
		}
		return sql.toString();
	}

	@Override
	public String getUpdateSql(UsrFormType type, Map<UsrItem, String> oldData,
			Map<UsrItem, String> newData) {
		
		StringBuffer sql = new StringBuffer();
		String userName = newData.get(UsrItem.usr_name);

		// A non-blank password is always reapplied; every other attribute gets its own ALTER ROLE
		// line only when old and new values differ.
		if(!StringUtils.isBlank(newData.get(UsrItem.usr_pwd))){
			sql.append(String.format("ALTER ROLE %s WITH ",userName));
			sql.append(String.format(" PASSWORD '%s'",newData.get(UsrItem.usr_pwd).replace("'", "''")));
			sql.append(System.lineSeparator());
		}
		if(!oldData.get(UsrItem.max_cons).equals(newData.get(UsrItem.max_cons))){
			sql.append(String.format("ALTER ROLE %s WITH ",userName));
			// Clearing the limit sends -1, which PostgreSQL treats as no connection limit.
			sql.append(String.format(" CONNECTION LIMIT %s ",
					!StringUtils.isBlank(newData.get(UsrItem.max_cons)) ? newData.get(UsrItem.max_cons):"-1" ));
			sql.append(System.lineSeparator());
		}
		if(!oldData.get(UsrItem.expired_time).equals(newData.get(UsrItem.expired_time))){
			sql.append(String.format("ALTER ROLE %s WITH ",userName));
			sql.append(String.format(" VALID UNTIL '%s' ",
					!StringUtils.isBlank(newData.get(UsrItem.expired_time)) ? newData.get(UsrItem.expired_time) : "infinity" ));
			sql.append(System.lineSeparator());
		}
		
		if(!oldData.get(UsrItem.login_role).equals(newData.get(UsrItem.login_role))){
			sql.append(String.format("ALTER ROLE %s WITH ",newData.get(UsrItem.usr_name)));
			sql.append(Boolean.parseBoolean(newData.get(UsrItem.login_role)) ? "LOGIN ":"NOLOGIN ");
			sql.append(System.lineSeparator());
		}
		if(!oldData.get(UsrItem.super_role).equals(newData.get(UsrItem.super_role))){
			sql.append(String.format("ALTER ROLE %s WITH ",newData.get(UsrItem.usr_name)));
			sql.append(Boolean.parseBoolean(newData.get(UsrItem.super_role)) ? "SUPERUSER ":"NOSUPERUSER ");
			sql.append(System.lineSeparator());
		}
		if(!oldData.get(UsrItem.db_role).equals(newData.get(UsrItem.db_role))){
			sql.append(String.format("ALTER ROLE %s WITH ",newData.get(UsrItem.usr_name)));
			sql.append(Boolean.parseBoolean(newData.get(UsrItem.db_role)) ? "CREATEDB ":"NOCREATEDB ");
			sql.append(System.lineSeparator());
		}
		if(!oldData.get(UsrItem.auth_role).equals(newData.get(UsrItem.auth_role))){
			sql.append(String.format("ALTER ROLE %s WITH ",newData.get(UsrItem.usr_name)));
			sql.append(Boolean.parseBoolean(newData.get(UsrItem.auth_role)) ? "CREATEROLE ":"NOCREATEROLE ");
			sql.append(System.lineSeparator());
		}
		return sql.toString();
	}
	@Override
	public String getGrantSql(String privsName, String usr) {
		// privsName holds a database name here, taken from the getServerPrivs list.
		return String.format("grant connect on database  %s to %s;%s",privsName,usr,System.lineSeparator());
	}
	
	/**
	* postgreSql撤销access权限，只要撤销了public的权限，所有用户都将无法访问数据库
	* @param privsName
	* @param usr
	*/
	@Override
	public String getRevokeSql(String privsName,String usr){
		StringBuffer sql = new StringBuffer();
		sql.append(String.format("revoke connect on database %s from public;%s",privsName,System.lineSeparator()));
		// The user's own CONNECT grant is removed after PUBLIC's, because a right still held
		// through PUBLIC would otherwise keep access open.
		sql.append(String.format("revoke connect on database  %s from %s;%s",privsName,usr,System.lineSeparator()));
		return sql.toString();
	}
	
	@Override
	protected List<String> getServerPrivs(Connection conn) throws SQLException {
		// The two template databases are excluded from the list of grantable databases.
		String sql = "select datname from pg_database  where datname not in('template1','template0')";
		return SqlQueryUtil.selectOneColumn(conn, sql);
	}

	@Override
	protected List<String> getRoles(Connection conn) throws SQLException {
		return null;
	}

	@Override
	public List<Map<String,String>> getUsrRoles(Connection conn,String usr) throws SQLException {
		return null;
	}

	@Override
	public List<Map<String, String>> getUsrServerPrivs(Connection conn,
			String usr) throws SQLException {
		List<Map<String, String>> maps = new ArrayList<>();
		List<String> s = getServerPrivs(conn);
		Map<String,String> map;
		// Each database starts with grant "false" and runs one query to see whether to flip it, so
		// the cost grows with the number of databases.
		for (String db : s) {
			map = new HashMap<>();
			map.put("perm", db);
			map.put("grant", Boolean.FALSE.toString());
			if(hasPermission(conn, usr, db)){
				map.put("grant",  Boolean.TRUE.toString());
			}
			maps.add(map);
		}
		return maps;
	}

	@Override
	public int reNameUsr(String newName, String oldName, Connection conn)
			throws SQLException {
		// Both names are inserted exactly as given, with no quoting or escaping.
		String sql = String.format("ALTER ROLE %s RENAME TO %s ",oldName,newName);
		return SqlExeUtil.executeUpdate(conn, sql);
	}
	
	public static boolean hasPermission(Connection conn,String username, String dataname) throws SQLException {
		// The check is made through the connect privilege. The boolean may come back as "t" or
		// "true" depending on how the driver renders it, so both count as granted.
		String sql = "select has_database_privilege permission  from has_database_privilege('%s','%s','connect')";
		Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, username.replaceAll("'", "''"), dataname.replaceAll("'", "''")));
		String permission = map.get("permission");
		return permission.equals("true") || permission.equals("t");
	}
}
