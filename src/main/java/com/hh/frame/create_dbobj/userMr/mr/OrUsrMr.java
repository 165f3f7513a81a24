/*
 * Builds Oracle DDL text for creating and altering users and roles and for granting and revoking
 * privileges, and reads the data dictionary to list roles and system privileges with a per-item
 * grant flag for one user. Statement builders only return text, each ending with a line separator;
 * only the rename method touches the database, by updating SYS.USER$ directly after confirming the
 * session user is SYS. The privilege and role listings each combine two queries: the full
 * catalogue, and the user's own grants, which are matched against it.
 */
package com.hh.frame.create_dbobj.userMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.create_dbobj.userMr.base.UsrFormType;
import com.hh.frame.create_dbobj.userMr.base.UsrItem;
import com.hh.frame.dbobj2.ora.OraUser;
import com.hh.frame.dbobj2.version.VersionBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OrUsrMr extends AbsUsrMr {
	
	public OrUsrMr(VersionBean bean){
		super(bean);
	}

	@Override
	public String getCreateSql(UsrFormType type, Map<UsrItem, String> datas) {
		// The usr type builds CREATE USER and any other type builds CREATE ROLE. Each optional
		// clause is added only when its value is non-blank, so name SCOTT with only a password
		// gives "CREATE USER SCOTT  IDENTIFIED BY "tiger" " and a line break.
		if(type == UsrFormType.usr){
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE USER ").append(String.format("%s ",datas.get(UsrItem.usr_name)));
			if(!StringUtils.isBlank(datas.get(UsrItem.usr_pwd))){
				sql.append(String.format(" IDENTIFIED BY \"%s\" ",datas.get(UsrItem.usr_pwd)));
			}
			if(!StringUtils.isBlank(datas.get(UsrItem.default_table_space))){
				sql.append(String.format(" DEFAULT TABLESPACE %s ",datas.get(UsrItem.default_table_space)));
			}
			if(!StringUtils.isBlank(datas.get(UsrItem.tmp_table_space))){
				sql.append(String.format(" TEMPORARY TABLESPACE %s ",datas.get(UsrItem.tmp_table_space)));
			}
			if(!StringUtils.isBlank(datas.get(UsrItem.profile))){
				sql.append(String.format(" PROFILE %s  ",datas.get(UsrItem.profile)));
			}
			sql.append(System.lineSeparator());
			return sql.toString();
		}else {
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE ROLE ").append(String.format("%s ",datas.get(UsrItem.usr_name)));
			// The flag is compared case-insensitively to "true", so null or any other text gives
			// NOT IDENTIFIED; when it is true, usr_pwd is inserted even if blank.
			if(Boolean.TRUE.toString().equalsIgnoreCase(datas.get(UsrItem.password_authentication))){
				sql.append(String.format(" IDENTIFIED BY \"%s\" ",datas.get(UsrItem.usr_pwd)));
			}else{
				sql.append(" NOT IDENTIFIED ");
			}
			sql.append(System.lineSeparator());
			return sql.toString();
		}
	}

	@Override
	public String getUpdateSql(UsrFormType type, Map<UsrItem, String> oldData,
			Map<UsrItem, String> newData) {
		
		if(type == UsrFormType.usr){
			String userName = newData.get(UsrItem.usr_name);
			// The bare prefix is kept so it can be compared against the buffer later to tell
			// whether any clause was appended.
			String base = String.format("ALTER USER %s ",userName);
			StringBuffer sql = new StringBuffer();
			sql.append(base);
			// A non-blank new password is always applied, while tablespaces and profile are only
			// emitted when they differ from the old values.
			if(!StringUtils.isBlank(newData.get(UsrItem.usr_pwd))){
				sql.append(String.format(" IDENTIFIED BY \"%s\" ",newData.get(UsrItem.usr_pwd)));
			}
			if(!oldData.get(UsrItem.default_table_space).equals(newData.get(UsrItem.default_table_space))){
				sql.append(" DEFAULT TABLESPACE ").append(newData.get(UsrItem.default_table_space));
			}
			if(!oldData.get(UsrItem.tmp_table_space).equals(newData.get(UsrItem.tmp_table_space))){
				sql.append(" TEMPORARY TABLESPACE ").append(newData.get(UsrItem.tmp_table_space));
			}
			if(!oldData.get(UsrItem.profile).equals(newData.get(UsrItem.profile))){
				sql.append(" PROFILE ").append(newData.get(UsrItem.profile));
			}
			// When no clause was added, an empty string is returned instead of a bare ALTER USER.
			if(sql.toString().equals(base)){
				sql = new StringBuffer();
			}else{
				sql.append(System.lineSeparator());
			}
			return sql.toString();
		}else if(type == UsrFormType.role){
			StringBuilder sql = new StringBuilder();
			// The role statement is issued only when the authentication flag or the password
			// changed; the whole IDENTIFIED clause is then rebuilt from the new values.
			if(!oldData.get(UsrItem.password_authentication).equalsIgnoreCase(newData.get(UsrItem.password_authentication))
					|| !newData.get(UsrItem.usr_pwd).equals(oldData.get(UsrItem.usr_pwd))){
				String userName = newData.get(UsrItem.usr_name);
				sql.append(String.format("ALTER ROLE %s ",userName));
				if(Boolean.parseBoolean(newData.get(UsrItem.password_authentication))){
					sql.append(String.format(" IDENTIFIED BY \"%s\" ",newData.get(UsrItem.usr_pwd)));
				}else{
					sql.append(" NOT IDENTIFIED ");
				}
				sql.append(System.lineSeparator());
			}
			return sql.toString();
		}else{
			return "";
		}
	}
	
	@Override
	public String getGrantSql(String privsName,String usr){
		return String.format("GRANT %s TO %s %s",privsName,usr,System.lineSeparator());
	}
	@Override
	public String getRevokeSql(String privsName,String usr){
		return String.format("REVOKE %s FROM %s %s",privsName,usr,System.lineSeparator());
	}
	@Override
	protected List<String> getServerPrivs(Connection conn) throws SQLException {
		String sql = "SELECT NAME as perm FROM SYS.SYSTEM_PRIVILEGE_MAP ORDER BY NAME";
		List<String> privileges = SqlQueryUtil.selectOneColumn(conn, sql);
		// Privilege names containing this text are dropped from the catalogue, so they are never
		// offered or flagged.
		privileges.removeIf(s -> s.contains("ADMINISTER RESOURCE MANAGER"));
		return privileges;
	}

	@Override
	protected List<String> getRoles(Connection conn) throws SQLException {

		String sql = "SELECT ROLE FROM DBA_ROLES";
		return SqlQueryUtil.selectOneColumn(conn, sql);
	}

	@Override
	public List<Map<String,String>> getUsrRoles(Connection conn,String usr) throws SQLException {
		String sql = "select GRANTED_ROLE as role from dba_role_privs where GRANTEE='%s'";
		// The result follows the order of DBA_ROLES, with one map per role holding "role" and
		// "grant" as "true" or "false" depending on whether the user's granted roles contain it.
		List<String> userRoles = SqlQueryUtil.selectOneColumn(conn, String.format(sql,SqlStrUtil.toWhereStr(DBTypeEnum.oracle,usr)));
		List<String> allRoles = getRoles(conn); 
		List<Map<String, String>> roleMaps = new ArrayList<>();
		for (String role : allRoles) {
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("role", role);
			if(userRoles.contains(role)) {
				hashMap.put("grant", Boolean.TRUE.toString());
			}
			else {
				hashMap.put("grant", Boolean.FALSE.toString());
			}
			roleMaps.add(hashMap);
		}
		return roleMaps;
	}

	@Override
	public List<Map<String, String>> getUsrServerPrivs(Connection conn,
			String usr) throws SQLException {
		// 获取用户所有系统权限
		String sql = "SELECT PRIVILEGE  FROM \"SYS\".\"DBA_SYS_PRIVS\" WHERE GRANTEE = '%s' "
				+ "UNION "
				+ "SELECT 'SYSDBA' PRIVILEGE FROM v$pwfile_users WHERE USERNAME = '%s' AND SYSDBA = 'TRUE' "
				+ "UNION "
				+ "SELECT 'SYSOPER' PRIVILEGE FROM v$pwfile_users WHERE USERNAME = '%s' AND SYSOPER = 'TRUE' "
				+ "ORDER BY PRIVILEGE";
		//将用户名进行转义（如果用户名中包含有'，则会导致sql语句错误）
		String formatUsr = SqlStrUtil.toWhereStr(DBTypeEnum.oracle,usr);
		// The same escaped name fills all three placeholders. Only names present in the
		// getServerPrivs list reach the result, so a granted name missing from that list is not
		// reported.
		List<String> myPerms = SqlQueryUtil.selectOneColumn(conn, String.format(sql,formatUsr,formatUsr, formatUsr));
		// 获取数据库所有系统权限
		List<String> allPerms = getServerPrivs(conn);
		List<Map<String, String>> mapList = new ArrayList<>();
		for (String perm : allPerms) {
			HashMap<String, String> hashMap = new HashMap<>();
			if(myPerms.contains(perm)) {
				hashMap.put("perm", perm);
				hashMap.put("grant", Boolean.TRUE.toString());
			}else {
				hashMap.put("perm", perm);
				hashMap.put("grant", Boolean.FALSE.toString());
			}
			mapList.add(hashMap);
		}
		return mapList;
	}

	@Override
	public int reNameUsr(String newName, String oldName, Connection conn)
			throws SQLException {
		//检测当前用户是否是SYS（必须是SYS才可以修改）
		List<Map<String, String>> listMap = SqlQueryUtil.selectStrMapList(conn, "select user from dual");
		// If "select user from dual" returns no row, the SYS check is skipped; the comparison
		// ignores case.
		if(!listMap.isEmpty()){
			if(!listMap.get(0).get("user").equalsIgnoreCase("SYS")){
				throw new SQLException("You don't have permission to modify. You need to login as SYSDBA");
			}
		}

		//重命名时，修改信息是通过修改sys库的user$表中的中的name来实现的，而在dba_users等中获取的是一个视图，通过刷新可以修改dba_user等
		//user$中存放所有用户对应的user_id，所以需要先查询用户对应的userid
		Map<String, String> usrProp = new OraUser(conn).getUserProp(oldName);

		// The user id from the property map is concatenated unquoted as the row key.
		String sql = "UPDATE USER$ SET NAME='%s' WHERE user#="+usrProp.get("user_id");
		//如果新用户名前后存在引号，那么去除掉
		newName = (newName.endsWith("\"") && newName.startsWith("\""))?newName.substring(1,newName.length() -1):newName;
		return SqlExeUtil.executeUpdate(conn, String.format(sql,newName.replace("'", "''")));
	}
}
