/*
 * Lists one page of PostgreSQL-family schema objects for a tree view: tables (relkind 'r' and
 * 'p'), views, functions, procedures and sequences, read from catalog tables named with the chosen
 * prefix. getTreeNodes derives the page from the node's child count, builds the catalog query for
 * the node type and pages it with getPageQuerySql. Each row becomes a TreeMrNode in tms, function
 * rows are typed one by one, and a full page adds a trailing More node.
 */
package com.hh.frame.create_dbobj.page_query;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.create_dbobj.CreateDbObjUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HhPgPageQuery extends AbsPageQuery {
	/**
	 * Fixed at construction: pg for a pgsql connection, hh for any other type. It also picks the
	 * quoting dialect for the schema name.
	 */
	HHdbPgsqlPrefixEnum prefix;

	public HhPgPageQuery(JdbcBean jdbcBean) {
		super(jdbcBean);
		DBTypeEnum type = DriverUtil.getDbType(jdbcBean);
		 prefix = type == DBTypeEnum.pgsql ? HHdbPgsqlPrefixEnum.pg :  HHdbPgsqlPrefixEnum.hh;
	}

	

	@Override
	public void getTreeNodes(Connection conn, TreeMrNode treeMrNode, List<TreeMrNode> tms, String filter)  {
		VersionBean versionBean = VersionUtil.getDbVersion(conn);
 		String icon = null;
		TreeMrType type = null;
		boolean isFuncOrProc = false; // 是否是函数或过程
		// Pages count from 1 and follow the children already shown: with pageSize 100, 0 children
		// give page 1 and 100 children give page 2 (offset 100).
		int pageNum = treeMrNode.getChildSize() / pageSize + 1;
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		// The result goes straight after nspname = and the SQL adds no quotes of its own, so it
		// must be a complete literal in the dialect matching the prefix.
		String newSchema = SqlStrUtil.dealSingleQuote(prefix==HHdbPgsqlPrefixEnum.hh?
				DBTypeEnum.hhdb:DBTypeEnum.pgsql, treeMrNode.getSchemaName());
		// MORE falls through to the table case, so a More node always continues the table listing.
		switch (treeMrNode.getType()) {

		case MORE:
		case SCHEMA:
		case TABLE_GROUP:
			// 表
			String filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "c.relname", filter, false);
			// 带分页
			String sql = String.format(
					"SELECT c.relname AS name FROM %s_class c, %s_namespace nsp\nWHERE nsp.nspname = %s and c.relnamespace = nsp.oid\n\tAND c.relkind in('r', 'p')  %sORDER BY c.relname\n",
					prefix, prefix, newSchema, filterStr);
			lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
			type = TreeMrType.TABLE;
			icon = "poptables.png";
			break;

		case VIEW_GROUP:
			// 视图
			filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "c.relname", filter, false);
			// 带分页
			sql = String.format("SELECT c.relname as name FROM %s_class c, %s_namespace nsp\nWHERE nsp.nspname = %s and c.relnamespace = nsp.oid\nAND c.relkind = 'v'::char %s ORDER BY c.relname", prefix, prefix,
					newSchema, filterStr);
			lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
			type = TreeMrType.VIEW;
			icon = "view.png";
			break;

		case FUNCTION_GROUP:
			// 函数
			filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "p.proname", filter, false);
			// Servers above major version 10 select p.prokind and leave procedures out. Older ones
			// put p.proisagg under the same kind alias and filter nothing by kind.
			int bigVer = versionBean.getBigVer();
			// @formatter:off
			String baseSql = "SELECT p.proname as name, typ.typname as type,  p.oid id, "
					+ (bigVer > 10 ? "p.prokind" : "p.proisagg") + " as kind FROM %s_proc p JOIN %s_type typ ON typ.oid = prorettype\n"
					+ "WHERE p.pronamespace IN (select oid from %s_namespace where nspname = %s) "
					+ (bigVer > 10 ? "AND p.prokind NOT IN ('p')" : "") + " %s\n" + "ORDER BY p.proname";
			// @formatter:on
			sql = String.format(baseSql, prefix, prefix, prefix, newSchema, filterStr);
			lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
			type = TreeMrType.FUNCTION;
			icon = "function.png";
			isFuncOrProc = true;
			break;

		case PROCEDURE_GROUP:
			// 存储过程
			filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "p.proname", filter, false);
			// 版本
			bigVer = versionBean.getBigVer();
			// Only servers above major version 10 are queried. Otherwise lists stays empty, so no
			// nodes and no More node are added.
			if (bigVer > 10) {
				// @formatter:off
				baseSql = "SELECT p.proname as name, typ.typname as type,  p.oid id, p.prokind as kind FROM %s_proc p JOIN %s_type typ ON typ.oid = prorettype\n"
						+ "WHERE p.pronamespace IN (select oid from %s_namespace where nspname = %s) AND p.prokind IN ('p') %s\n" + "ORDER BY p.proname";
				// @formatter:on
				sql = String.format(baseSql, prefix, prefix, prefix, newSchema, filterStr);
				lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
				type = TreeMrType.PROCEDURE;
				icon = "procedure.png";
				isFuncOrProc = true;
			}
			break;

		case SEQUENCE_GROUP:
			// 序列
			filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "c.relname", filter, false);
			// 带分页
			sql = String.format("SELECT c.relname as name FROM %s_class c, %s_namespace nsp\nWHERE nsp.nspname = %s and c.relnamespace = nsp.oid\nAND c.relkind = 'S'::char %s ORDER BY c.relname",
			prefix, prefix, newSchema, filterStr);
			lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
			type = TreeMrType.SEQUENCE;
			icon = "sequence.png";
			break;

		default:
			break;
		}
		// 对象
		for (Map<String, String> map : lists) {
			// Each function row overrides the group's default type and icon with its own.
			if (isFuncOrProc) {
				// 函数或过程
				// A trigger function is marked by its return type (typname "trigger"), not by its
				// kind.
				String kind = "trigger".equals(map.get("type")) ? "trigger" : map.get("kind");
				// Kind 'p' maps to procedure. 'a' maps to aggregate, and so does 't', which a true
				// proisagg value may read back as. Anything else, such as 'f', is an ordinary
				// function.
				switch (kind) {
				case "p":
					type = TreeMrType.PROCEDURE;
					icon = "procedure.png";
					break;
				case "a":
				case "t":
					type = TreeMrType.AGGREGATE_FUNCTION;
					icon = "function.png";
					break;
				case "trigger":
					type = TreeMrType.TRIGGER_FUNCTION;
					icon = "trigger_function.png";
					break;
				default:
					type = TreeMrType.FUNCTION;
					icon = "function.png";
					break;
				}
			}
			// The oid column gives function rows their id; the other queries select no id column.
			TreeMrNode node = new TreeMrNode(map.get("name"), map.get("id"), type, icon);
			tms.add(node);
		}
		// A full page is taken to mean more rows may follow. With pageSize 100, 100 rows add More
		// and 99 do not. If the last page is exactly full, the next request returns no rows.
		if (lists.size() == pageSize) {
			// 更多节点
			TreeMrNode node = new TreeMrNode("More", TreeMrType.MORE, "more.png");
			tms.add(node);
		}
	}

	/**
	 * Uses the PostgreSQL limit/offset form: page 3 with size 50 gives "limit 50 offset 100".
	 */
	private String getPageQuerySql(String sql, int pageNum, int pageSize) {
		return String.format("%s limit %d offset %d", sql, pageSize, (pageNum - 1) * pageSize);
	}

}
