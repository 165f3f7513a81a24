/*
 * Builds, for each requested object type, a SQL statement that lists matching object names from
 * PostgreSQL-style system catalogs whose table names start with a configurable prefix. The
 * constructor resolves the schema's namespace oid once. getSqlMap later splices that oid into the
 * constraint, index, rule and trigger queries, while the other queries filter by schema name.
 * Those four query kinds and the function query also return a second column, table_name. The
 * procedure query depends on the server version held by AbsObjQuery, and unsupported types are
 * skipped, so the map may hold fewer keys than requested types.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pg数据库查询对象处理类
 */
public class PgObjQuery extends AbsObjQuery {

	/**
	 * Catalog table prefix taken from the enum constant's name; with HHdbPgsqlPrefixEnum.pg, for
	 * example, prefix plus _class yields pg_class.
	 */
	private final String prefix;
	/**
	 * Namespace oid for querySchemaName, looked up in the constructor.
	 */
	private String schemaOid;

	/**
	 * 构造器
	 * @param jdbcBean jdbc及数据库连接相关信息
	 * @param querySchemaName 要查询的模式
	 * @param queryTypeList 要查询的对象类型
	 * @param keyWord 要查询对象的关键字
	 * @param prefixEnum 当前version的对象前缀
	 */
	public PgObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord, HHdbPgsqlPrefixEnum prefixEnum) {
		// Resolves the schema oid once, during construction, on a connection from ConnUtil that is
		// closed afterwards. A failed lookup fails the construction.
		super(jdbcBean, querySchemaName, queryTypeList, keyWord);
		// prefixEnum must be non-null, since name() is called on it before the lookup below.
		this.prefix = prefixEnum.name();
		// 获取schema对应的oid，供约束、规则、触发器SQL使用
		try (Connection conn = ConnUtil.getConn(jdbcBean)) {
			// The oid is kept as text and later placed in quotes in comparisons such as
			// c.relnamespace; getSqlMap runs no query of its own, so this is the only database
			// access in the class.
			schemaOid = HHdbObjSqlUtil.getSchemaId(conn, querySchemaName, prefixEnum);
		} catch (SQLException | ClassNotFoundException e) {
			// Checked SQL and driver-loading errors are rethrown unchecked, so no instance is ever
			// returned without a completed schema lookup.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 构造器
	 * @param jdbcBean jdbc及数据库连接相关信息
	 * @param querySchemaName 要查询的模式
	 * @param queryTypeList 要查询的对象类型
	 * @param keyWord 要查询对象的关键字
	 */
	public PgObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
		// Defaults to the pg prefix, so catalogs are read as pg_class, pg_proc and so on.
		this(jdbcBean, querySchemaName, queryTypeList, keyWord, HHdbPgsqlPrefixEnum.pg);
	}

	/**
	 * Like the Oscar variant, each call builds a fresh map. The keyword goes into LIKE as a
	 * pattern, and with ignoreCase its upper and lower variants are ORed in.
	 */
	@Override
	public Map<TreeMrType, String> getSqlMap() {
		// 返回对象用于存放最终拼装的sql
		Map<TreeMrType, String> resMap = new HashMap<>();
		// 拼入SQL字符串常量的值需转义单引号
		String querySchemaName = literal(this.querySchemaName);
		String keyWord = literal(this.keyWord);
		String upKeyWord = literal(this.upKeyWord);
		String lowerKeyWord = literal(this.lowerKeyWord);
		// schemaOid is escaped as well, because it is spliced into quoted literals just like the
		// other values.
		String schemaOid = literal(this.schemaOid);

		for (TreeMrType treeMrType : getQueryTypeList()) {
			String sql = null;
			switch (treeMrType) {
				// 表
				case TABLE:
					// Both ordinary (relkind 'r') and partitioned ('p') tables are listed. The
					// namespace join and relkind test come after the keyword filter, which works
					// because every piece is ANDed.
					sql = "SELECT c.relname AS name FROM " + prefix + "_class c\n" +
							"         LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0,\n" +
							prefix + "_namespace nsp\n" +
							" WHERE nsp.nspname = '" + querySchemaName + "'";
					sql += (ignoreCase ? "AND (c.relname like '" + keyWord + "' OR c.relname like '" + upKeyWord + "' OR c.relname like '" + lowerKeyWord +"')\n" : " AND c.relname like '" + keyWord + "'");
					sql += " AND c.relnamespace = nsp.oid\n" +
							" AND c.relkind in ('r', 'p')\n" +
							" ORDER BY c.relname";
					break;
					// 视图
				case VIEW:
					// Views are relkind 'v' and materialized views 'm'; the ::char casts compare
					// against the single-character relkind column.
					sql = "SELECT c.relname AS name FROM " + prefix + "_class c LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0," +
							prefix + "_namespace nsp WHERE nsp.nspname = '" + querySchemaName + "' AND c.relnamespace = nsp.oid AND c.relkind = 'v'::char";
					sql += (ignoreCase ? " AND (c.relname like '" + keyWord + "' OR c.relname like '" + upKeyWord + "' OR c.relname like '" + lowerKeyWord +"')\n" : " AND c.relname like '" + keyWord + "'");
					sql += " ORDER BY c.relname";
					break;
					// 物化视图
				case M_VIEW:
					sql = "SELECT c.relname AS name FROM " + prefix + "_class c LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0,\n" +
							prefix + "_namespace nsp\n" +
							" WHERE nsp.nspname = '" + querySchemaName + "' AND c.relnamespace = nsp.oid\n" +
							" AND c.relkind = 'm'::char";
					sql += (ignoreCase ? " AND (c.relname like '" + keyWord + "' OR c.relname like '" + upKeyWord + "' OR c.relname like '" + lowerKeyWord +"')\n" : " AND c.relname like '" + keyWord + "'");
					sql += " ORDER BY name";
					break;
					// 函数
				case FUNCTION:
					// Functions are any routine in the schema, with no kind or language filter,
					// and the routine oid is returned in the table_name column.
					sql = "SELECT p.proname as name, p.oid table_name FROM " + prefix + "_proc p\n" +
							" JOIN " + prefix + "_type typ ON typ.oid = prorettype\n" +
							" JOIN " + prefix + "_language lng ON lng.oid = prolang\n" +
							" LEFT OUTER JOIN " + prefix + "_description des ON (des.objoid = p.oid AND des.classoid = '" + prefix + "_proc'::regclass)\n" +
							" WHERE p.pronamespace IN (select oid from " + prefix + "_namespace where nspname = '" + querySchemaName + "')";
					sql += (ignoreCase ? " AND (p.proname  like '" + keyWord + "' OR p.proname like '" + upKeyWord + "' OR p.proname  like '" + lowerKeyWord +"')\n" : " AND p.proname  like '" + keyWord + "'");
					sql += " ORDER BY p.proname";
					break;
					// 序列
				case SEQUENCE:
					sql = "SELECT c.relname AS name FROM " + prefix + "_class c LEFT JOIN " + prefix + "_description d ON c.oid = d.objoid AND d.objsubid = 0," +
							prefix + "_namespace nsp WHERE nsp.nspname = '" + querySchemaName + "'";
					sql += (ignoreCase ? " AND (c.relname like '" + keyWord + "' OR c.relname like '" + upKeyWord + "' OR c.relname like '" + lowerKeyWord +"')\n" : " AND c.relname like '" + keyWord + "'");
					sql += " AND c.relnamespace = nsp.oid\n" +
							" AND c.relkind = 'S'::char\n" +
							"ORDER BY c.relname";
					break;
					// 类型
				case TYPE:
					// The keyword filter is appended separately to each half of the UNION. The
					// first half lists composite types backed by a relation of kind 'c'. The
					// second lists base, domain, enum and range types whose typelem is 0. The
					// combined rows are wrapped as k.
					sql = "SELECT k.name FROM (SELECT t.typname AS name " +
							" FROM " + prefix + "_type t,\n" +
							prefix + "_class c,\n" +
							prefix + "_namespace n\n" +
							" WHERE t.typnamespace = n.oid\n" +
							" AND n.nspname = '" + querySchemaName + "' AND t.typrelid = c.oid\n" +
							" AND t.typtype = 'c'\n" +
							" AND c.relkind = 'c'";
					sql += (ignoreCase ? " AND (t.typname like '" + keyWord + "' OR t.typname like '" + upKeyWord + "' OR t.typname like '" + lowerKeyWord +"')\n" : " AND t.typname like '" + keyWord + "'");
					sql += " UNION " +
							" SELECT d.typname " +
							" FROM " + prefix + "_type d,\n" +
							prefix + "_namespace n\n" +
							" WHERE d.typnamespace = n.oid\n" +
							" AND n.nspname = '" + querySchemaName + "' AND d.typtype IN ('b', 'd', 'e', 'r')\n" +
							" AND d.typelem = 0";
					sql += (ignoreCase ? " AND (d.typname like '" + keyWord + "' OR d.typname like '" + upKeyWord + "' OR d.typname like '" + lowerKeyWord +"')\n" : " AND d.typname like '" + keyWord + "'");
					sql += " ORDER BY name) as k";
					break;
					// 主键
				case PRIMARY_KEY:
					// The four constraint queries filter by schema oid rather than by name, and
					// the keyword is matched against the constraint name they return. The primary
					// key, unique and foreign key queries have no ORDER BY.
					sql = "select cons.conname as name, c.relname table_name from  " + prefix + "_constraint cons inner join " +
							prefix + "_class c on cons.conrelid = c.oid where c.relnamespace='" + schemaOid + "'";
					sql += (ignoreCase ? " AND (cons.conname like '" + keyWord + "' OR cons.conname like '" + upKeyWord + "' OR cons.conname like '" + lowerKeyWord +"')\n" : " AND cons.conname like '" + keyWord + "'");
					// contype 'p' selects primary keys; the check, unique and foreign key cases
					// below differ only in this letter ('c', 'u', 'f').
					sql += " and cons.contype='p' ";
					break;
					// check
				case CHECK_KEY:
					sql = "select cons.conname as name, c.relname table_name from  " + prefix + "_constraint cons inner join " +
							prefix + "_class c on cons.conrelid = c.oid where c.relnamespace='" + schemaOid + "'";
					sql += (ignoreCase ? " AND (cons.conname like '" + keyWord + "' OR cons.conname like '" + upKeyWord + "' OR cons.conname like '" + lowerKeyWord +"')\n" : " AND cons.conname like '" + keyWord + "'");
					sql += " and cons.contype='c'";
					break;
					// unique_key
				case UNIQUE_KEY:
					sql = "select cons.conname as name, c.relname table_name from  " +
							prefix + "_constraint cons inner join " +
							prefix + "_class c on cons.conrelid = c.oid where c.relnamespace='" + schemaOid + "'";
					sql += (ignoreCase ? " AND (cons.conname like '" + keyWord + "' OR cons.conname like '" + upKeyWord + "' OR cons.conname like '" + lowerKeyWord +"')\n" : " AND cons.conname like '" + keyWord + "'");
					sql += " and cons.contype='u' ";
					break;
					// 外键
				case FOREIGN_KEY:
					sql = "select cons.conname as name, c.relname table_name from  " + prefix + "_constraint cons inner join " +
							prefix + "_class c on cons.conrelid = c.oid where c.relnamespace='" + schemaOid + "'";
					sql += (ignoreCase ? " AND (cons.conname like '" + keyWord + "' OR cons.conname like '" + upKeyWord + "' OR cons.conname like '" + lowerKeyWord +"')\n" : " AND cons.conname like '" + keyWord + "'");
					sql += " and cons.contype='f' ";
					break;
					// 索引
				case INDEX:
					// Indexes of the schema are matched by name to the pg_indexes view to get the
					// table name. Indexes that are primary or unique are left out, so those show up
					// only through the constraint types.
					sql = "SELECT ci.relname as name, ind.tablename table_name FROM " +
							prefix + "_index i LEFT JOIN " + prefix + "_class ci ON ci.oid = i.indexrelid," +
							prefix + "_indexes ind WHERE ind.indexname=ci.relname";
					sql += (ignoreCase ? " AND (ci.relname like '" + keyWord + "' OR ci.relname like '" + upKeyWord + "' OR ci.relname like '" + lowerKeyWord +"')\n" : " AND ci.relname like '" + keyWord + "'");
					// The schema is checked twice, by name on the _indexes view and by oid on the
					// index's own class row, so both must refer to the same namespace.
					sql += " and ind.schemaname = '" + querySchemaName + "' AND ci.relnamespace = '" + schemaOid + "' AND i.indisprimary = FALSE AND i.indisunique = FALSE ;";
					break;
					// 规则
				case RULE:
					sql = "SELECT r.rulename as name, c.relname table_name FROM " + prefix + "_rewrite r," +
							prefix + "_class c\n" +
							" WHERE r.ev_class = c.oid\n";
					sql += (ignoreCase ? " AND (r.rulename like '" + keyWord + "' OR r.rulename like '" + upKeyWord + "' OR r.rulename like '" + lowerKeyWord +"')\n" : " AND r.rulename like '" + keyWord + "'");
					// Rules named _RETURN are excluded; in PostgreSQL these implement views rather
					// than being user-defined rules.
					sql += " AND r.rulename <> '_RETURN' AND c.relnamespace='" + schemaOid + "'\n" +
							" ORDER BY r.rulename";
					break;
					// 触发器
				case TRIGGER:
					// tgisinternal = FALSE drops triggers the server creates itself, such as those
					// enforcing foreign keys, leaving user-defined triggers.
					sql = "SELECT t.tgname AS name, c.relname table_name FROM " + prefix + "_trigger t, " +
							prefix + "_class c\n" +
							" WHERE t.tgrelid = c.oid "  +
							" AND t.tgisinternal = FALSE\n" +
							" AND c.relnamespace='" + schemaOid + "'\n";
					sql += (ignoreCase ? " AND (t.tgname like '" + keyWord + "' OR t.tgname like '" + upKeyWord + "' OR t.tgname like '" + lowerKeyWord +"')\n" : " AND t.tgname like '" + keyWord + "'");
					sql += " ORDER BY t.tgname";
					break;
					// 存储过程
				case PROCEDURE:
					// Procedures are listed only when the major version is 11 or higher, or when
					// the version text contains 9.4.5. Otherwise this type is skipped and gets no
					// map entry. This query has no ORDER BY.
					if (!(this.version.getBigVer() >= 11 || this.version.getVersionText().contains("9.4.5"))) {
						continue;
					}
					// Returns the routine oid first and the name second; prokind = 'p' marks
					// procedures, and routines in the c language are excluded.
					sql = "select p.oid,p.proname as name from " + prefix + "_proc p left join " + prefix + "_language lng on lng.oid=p.prolang ";
					sql += "where lng.lanname not in ('c') and  p.pronamespace IN (select oid from " + prefix + "_namespace where nspname='" + querySchemaName + "') ";
					sql += "and p.prokind = 'p'";
					sql += (ignoreCase ? " AND (p.proname like '" + keyWord + "' OR p.proname like '" + upKeyWord + "' OR p.proname like '" + lowerKeyWord +"')\n" : " AND p.proname like '" + keyWord + "'");
					break;
				default:
					// Unsupported types reach continue and so get no key in the map.
					continue;
			}

			//放入返回对象中
			resMap.put(treeMrType, sql);
		}

		return resMap;
	}

	private static String literal(String value) {
		// Doubles single quotes for use inside a quoted literal; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
