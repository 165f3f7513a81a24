/*
 * Builds, for each requested object type, one SQL statement that lists the names of matching
 * objects of that type from the Oscar system catalogs, each with the name column aliased to NAME.
 * getSqlMap escapes the schema name and the three keyword values inherited from AbsObjQuery once.
 * It then walks getQueryTypeList and appends either a single LIKE filter on the keyword or, when
 * ignoreCase is set, an OR of the keyword and its upper and lower variants. Types without a case
 * here are skipped, so the returned map holds only the types this class supports. No connection is
 * opened here; the statements are only built.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Oscar数据库查询对象处理类
 */
public class OscarObjQuery extends AbsObjQuery {

	/**
	 * Only forwards to AbsObjQuery; unlike the Pg variant, building this object does no catalog
	 * lookup.
	 */
	public OscarObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
		super(jdbcBean, querySchemaName, queryTypeList, keyWord);
	}

	/**
	 * Returns a new HashMap on each call, keyed by type. A type listed twice yields one entry,
	 * because the second put replaces the first with the same text. The keyword is used as a LIKE
	 * pattern as given, so any % or _ it holds acts as a wildcard.
	 */
	@Override
	public Map<TreeMrType, String> getSqlMap() {
		// 返回对象用于存放最终拼装的sql
		Map<TreeMrType, String> resMap = new HashMap<>();
		// 拼入SQL字符串常量的值需转义单引号
		String querySchemaName = literal(this.querySchemaName);
		// Escaping happens before any SQL is built, so every literal below takes the already
		// doubled value; for example a keyword O'Brien becomes O''Brien inside the quotes.
		String keyWord = literal(this.keyWord);
		String upKeyWord = literal(this.upKeyWord);
		String lowerKeyWord = literal(this.lowerKeyWord);

		for (TreeMrType treeMrType : getQueryTypeList()) {
			String sql = null;
			switch (treeMrType) {
				// 表
				case TABLE:
					sql = "SELECT TABLE_NAME AS NAME FROM V_SYS_TABLES WHERE TABLE_SCHEM='"
							+ querySchemaName + "' AND TABLE_TYPE = 'TABLE'";
					// With ignoreCase the three patterns are ORed inside parentheses, so the OR
					// cannot escape the schema and type conditions before it; the same shape
					// repeats in every case below.
					sql += ignoreCase ?
							" AND (TABLE_NAME like '" + keyWord + "' OR TABLE_NAME like '" + upKeyWord + "' OR TABLE_NAME like '" + lowerKeyWord +"')" :
							" AND TABLE_NAME LIKE '" + keyWord + "'";
					sql += " ORDER BY TABLE_NAME";
					break;
					// 视图
				case VIEW:
					sql = "SELECT VIEWNAME AS NAME FROM V_SYS_VIEWS WHERE SCHEMANAME='"
							+ querySchemaName + "'";
					sql += ignoreCase ?
							" AND (VIEWNAME like '" + keyWord + "' OR VIEWNAME like '" + upKeyWord + "' OR VIEWNAME like '" + lowerKeyWord +"')" :
							" AND VIEWNAME LIKE '" + keyWord + "'";
					sql += " ORDER BY VIEWNAME";
					break;
					// 函数
				case FUNCTION:
					sql = "SELECT P.PRONAME AS NAME FROM SYS_PROC P LEFT JOIN SYS_LANGUAGE LNG ON LNG.OID=P.PROLANG" +
							" WHERE LNG.LANNAME NOT IN ('c','internal') AND P.PRONAMESPACE IN (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" +
							querySchemaName +
							"')  AND P.PROISFUNC = 1";
					sql += ignoreCase ?
							" AND (P.PRONAME like '" + keyWord + "' OR P.PRONAME like '" + upKeyWord + "' OR P.PRONAME like '" + lowerKeyWord +"')" :
							" AND P.PRONAME LIKE '" + keyWord + "'";
					sql += " ORDER BY P.PRONAME";
					break;
					// 存储过程
				case PROCEDURE:
					// Procedures are PROISFUNC = 0 rows whose names do not match Trig_%; the
					// TRIGGER case applies the opposite name test, so a routine lands in one list
					// or the other.
					sql = "SELECT P.PRONAME AS NAME FROM SYS_PROC P LEFT JOIN SYS_LANGUAGE LNG ON LNG.OID=P.PROLANG" +
							" WHERE LNG.LANNAME NOT IN ('c','internal') AND P.PRONAMESPACE IN (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" +
							querySchemaName +
							"')  AND P.PRONAME NOT LIKE 'Trig_%' AND P.PROISFUNC = 0";
					sql += ignoreCase ?
							" AND (P.PRONAME like '" + keyWord + "' OR P.PRONAME like '" + upKeyWord + "' OR P.PRONAME like '" + lowerKeyWord +"')" :
							" AND P.PRONAME LIKE '" + keyWord + "'";
					sql += " ORDER BY P.PRONAME";
					break;
					// 序列
				case SEQUENCE:
					sql = "SELECT C.RELNAME AS NAME FROM SYS_CLASS C, SYS_NAMESPACE NSP " +
							" WHERE NSP.NSPNAME='" +
							querySchemaName
							+ "' AND C.RELNAMESPACE = NSP.OID AND C.RELKIND = 'S'";
					sql += ignoreCase ?
							" AND (C.RELNAME like '" + keyWord + "' OR C.RELNAME like '" + upKeyWord + "' OR C.RELNAME like '" + lowerKeyWord +"')" :
							" AND C.RELNAME LIKE '" + keyWord + "'";
					sql += " ORDER BY C.RELNAME";
					break;
					// 触发器
				case TRIGGER:
					// Triggers are found through their routine: PROISFUNC = 0 rows named like
					// Trig_% are joined to SYS_TRIGGER by TGFOID, and the trigger name, not the
					// routine name, is returned and filtered.
					sql = "SELECT T.TGNAME AS NAME FROM SYS_PROC P" +
							" LEFT JOIN SYS_LANGUAGE LNG ON LNG.OID=P.PROLANG LEFT JOIN SYS_TRIGGER T ON T.TGFOID = P.OID" +
							" WHERE LNG.LANNAME NOT IN ('c','internal') AND P.PRONAMESPACE IN (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" +
							querySchemaName +
							"') AND P.PRONAME LIKE 'Trig_%' AND P.PROISFUNC = 0";
					sql += ignoreCase ?
							" AND (T.TGNAME like '" + keyWord + "' OR T.TGNAME like '" + upKeyWord + "' OR T.TGNAME like '" + lowerKeyWord +"')" :
							" AND T.TGNAME LIKE '" + keyWord + "'";
					sql += " ORDER BY T.TGNAME";
					break;
					// 类型
				case TYPE:
					sql = "SELECT NAME AS NAME FROM SYS_PL_OBJ " +
							"WHERE TYPE = 0 AND TYPNAMESPACE IN (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "')";
					sql += ignoreCase ?
							" AND (NAME like '" + keyWord + "' OR NAME like '" + upKeyWord + "' OR NAME like '" + lowerKeyWord +"')" :
							" AND NAME LIKE '" + keyWord + "'";
					// Unlike the other types, the result is ordered by CTIME, newest first, not by
					// name.
					sql += " ORDER BY CTIME DESC";
					break;
					// 类型体
				case TYPE_BODY:
					// DISTINCT removes repeated names when one type joins to several SYS_SOURCE
					// rows; rows with TYPTYPE 'b' are left out.
					sql = "SELECT DISTINCT D.TYPNAME AS NAME FROM SYS_TYPE D,SYS_SOURCE S WHERE D.OID = S.OID AND S.TYPE = 'TYPEBODY'" +
							" AND D.TYPNAMESPACE IN (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "')" +
							" AND D.TYPTYPE != 'b'";
					sql += ignoreCase ?
							" AND (D.TYPNAME like '" + keyWord + "' OR D.TYPNAME like '" + upKeyWord + "' OR D.TYPNAME like '" + lowerKeyWord +"')" :
							" AND D.TYPNAME LIKE '" + keyWord + "'";
					sql += " ORDER BY D.TYPNAME";
					break;
					// 包
				case PACKAGE:
					sql = "SELECT DISTINCT PACK_NAME AS NAME FROM SYS_PACKAGE WHERE SCHEMA IN (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "')";
					sql += ignoreCase ?
							" AND (PACK_NAME like '" + keyWord + "' OR PACK_NAME like '" + upKeyWord + "' OR PACK_NAME like '" + lowerKeyWord +"')" :
							" AND PACK_NAME LIKE '" + keyWord + "'";
					sql += " ORDER BY PACK_NAME";
					break;
					// 包体
				case PACKAGE_BODY:
					sql = "SELECT DISTINCT P.PACK_NAME AS NAME FROM SYS_PACKAGE P,SYS_SOURCE S WHERE P.PACKID = S.OID AND S.TYPE = 'PACKAGEBODY' AND SCHEMA IN (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "')";
					sql += ignoreCase ?
							" AND (P.PACK_NAME like '" + keyWord + "' OR P.PACK_NAME like '" + upKeyWord + "' OR P.PACK_NAME like '" + lowerKeyWord +"')" :
							" AND P.PACK_NAME LIKE '" + keyWord + "'";
					sql +=  " ORDER BY P.PACK_NAME";
					break;
					// 物化视图
				case M_VIEW:
					sql = "SELECT MVIEWNAME AS NAME FROM SYS_MVIEWS WHERE SCHEMANAME='" + querySchemaName + "'";
					sql += ignoreCase ?
							" AND (MVIEWNAME like '" + keyWord + "' OR MVIEWNAME like '" + upKeyWord + "' OR MVIEWNAME like '" + lowerKeyWord +"')" :
							" AND MVIEWNAME LIKE '" + keyWord + "'";
					sql += " ORDER BY MVIEWNAME";
					break;
					// 同义词
				case SYNONYM:
					sql = "SELECT C.RELNAME AS NAME FROM SYS_CLASS C, SYS_NAMESPACE NSP WHERE NSP.NSPNAME='"
							+ querySchemaName + "' AND C.RELNAMESPACE = NSP.OID AND C.RELKIND = 'y'";
					sql += ignoreCase ?
							" AND (C.RELNAME like '" + keyWord + "' OR C.RELNAME like '" + upKeyWord + "' OR C.RELNAME like '" + lowerKeyWord +"')" :
							" AND C.RELNAME LIKE '" + keyWord + "'";
					sql += " ORDER BY C.RELNAME";
					break;
					// 物化视图日志
				case M_VIEW_LOG:
					// Each log is listed under its master's name from SYS_MLOGS, reached through
					// the SYS_CLASS row of kind 'l' in the schema.
					sql = "SELECT M.MASTERNAME AS NAME FROM SYS_CLASS C, SYS_NAMESPACE NSP,SYS_MLOGS M" +
							" WHERE NSP.NSPNAME='" + querySchemaName + "' AND C.RELNAMESPACE = NSP.OID AND M.MLOGOID = C.OID AND C.RELKIND = 'l'";
					sql += ignoreCase ?
							" AND (M.MASTERNAME like '" + keyWord + "' OR M.MASTERNAME like '" + upKeyWord + "' OR M.MASTERNAME like '" + lowerKeyWord +"')" :
							" AND M.MASTERNAME LIKE '" + keyWord + "'";
					sql += " ORDER BY M.MASTERNAME";
					break;
					// 数据库链接
				case DBLINK:
					// Database links are filtered by the connected user, not by querySchemaName,
					// so the schema argument has no effect for this type.
					sql = "SELECT DB_LINK AS NAME FROM SYS_DBLINKS WHERE OWNER = CURRENT_USER";
					sql += ignoreCase ?
							" AND (DB_LINK like '" + keyWord + "' OR DB_LINK like '" + upKeyWord + "' OR DB_LINK like '" + lowerKeyWord +"')" :
							" AND DB_LINK LIKE '" + keyWord + "'";
					sql += " ORDER BY DB_LINK";
					break;
				case JOB:
					// Jobs are read from the STAGENT schema and matched on SCHEMA_USER against the
					// escaped schema name.
					sql = "SELECT JOB AS NAME FROM STAGENT.SYS_JOBS WHERE SCHEMA_USER = '" + querySchemaName + "'";
					sql += ignoreCase ?
							" AND (JOB like '" + keyWord + "' OR JOB like '" + upKeyWord + "' OR JOB like '" + lowerKeyWord +"')" :
							" AND JOB LIKE '" + keyWord + "'";
					sql += " ORDER BY JOB";
					break;
				default:
					// continue skips the put below, so an unsupported type gets no key at all
					// rather than a null value.
					continue;
			}

			//放入返回对象中
			resMap.put(treeMrType, sql);
		}

		return resMap;
	}

	private static String literal(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal; a null value
		// is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
