/*
 * Lists one page of MySQL tables, views, functions or procedures for a tree view. It reads
 * information_schema, or mysql.proc for routines on servers before major version 8. getTreeNodes
 * derives the page from the node's child count, escapes the schema name, builds the query for the
 * node type and pages it with getPageQuerySql. Each row becomes a TreeMrNode in tms, and a full
 * page adds a trailing More node.
 */
package com.hh.frame.create_dbobj.page_query;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.CreateDbObjUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MysqlPageQuery extends AbsPageQuery {

	public MysqlPageQuery(JdbcBean jdbcBean) {
		super(jdbcBean);

	}

	@Override
	public void getTreeNodes(Connection conn, TreeMrNode treeMrNode, List<TreeMrNode> tms, String filter)
			{
		String filterStr = "";
		VersionBean versionBean = VersionUtil.getDbVersion(conn);
		String icon = null;
		TreeMrType type = null;
		// Pages count from 1: with pageSize 100, 250 children already shown give page 3 (offset
		// 200).
		int pageNum = treeMrNode.getChildSize() / pageSize + 1;
		List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		// Escaped once here, because every query places the schema inside single quotes in the SQL
		// text.
		String schema = escapeStr(treeMrNode.getSchemaName());
		switch (treeMrNode.getType()) {
		case MORE:
		case SCHEMA:
		case TABLE_GROUP:
			// 表
			filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "table_name", filter, true);
			String sql = String.format(
					"SELECT table_name as name FROM information_schema.TABLES\nWHERE %s TABLE_SCHEMA = '%s' AND TABLE_TYPE = 'BASE TABLE'\norder by table_name",
					filterStr, schema);
			lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
			type = TreeMrType.TABLE;
			icon = "poptables.png";
			break;

		case VIEW_GROUP:
			// 视图
			filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "TABLE_NAME", filter, true);
			// 带分页
			sql = String.format(
					"SELECT TABLE_NAME as name FROM INFORMATION_SCHEMA.VIEWS\nWHERE %s TABLE_SCHEMA='%s' order by TABLE_NAME",
					filterStr, schema);
			lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
			type = TreeMrType.VIEW;
			icon = "view.png";
			break;

		case FUNCTION_GROUP:
			// 函数

			if (versionBean.getBigVer() >= 8) {
				filterStr = filter == null ? ""
						: CreateDbObjUtil.getLikeStr(true, "specific_name", filter, true);
				sql = String.format(
						"select specific_name as name from information_schema.ROUTINES where  %s routine_schema = '%s'\nand routine_type = 'FUNCTION' order by specific_name",
						filterStr, schema);

			} else {
				filterStr = filter == null ? ""
						: CreateDbObjUtil.getLikeStr(true, "name", filter, true);
				sql = String.format(
						"select name from mysql.proc where %s db = '%s'\nand type = 'FUNCTION' order by name",
						filterStr, schema);

			}
			lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
			type = TreeMrType.FUNCTION;
			icon = "function.png";
			break;

		case PROCEDURE_GROUP:
			// 存储过程
			if (versionBean.getBigVer() >= 8) {
				filterStr = filter == null ? ""
						: CreateDbObjUtil.getLikeStr(true, "specific_name", filter, true);
				sql = String.format(
						"select specific_name as name from information_schema.ROUTINES where %s routine_schema = '%s'\nand routine_type = 'PROCEDURE' order by specific_name",
						filterStr, schema);
			} else {
				filterStr = filter == null ? ""
						: CreateDbObjUtil.getLikeStr(true, "name", filter, true);
				sql = String.format(
						"select name from mysql.proc where %s db = '%s'\nand type = 'PROCEDURE' order by name",
						filterStr, schema);
			}

			lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
			type = TreeMrType.PROCEDURE;
			icon = "procedure.png";
			break;

		default:
			break;
		}

		// These nodes carry no id, only name, type and icon.
		for (Map<String, String> map : lists) {
			TreeMrNode node = new TreeMrNode(map.get("name"), type, icon);
			tms.add(node);
		}

		// 如果页数都填满了，需要显示“更多” 的节点
		if (lists.size() == pageSize) {
			// 更多节点
			TreeMrNode node = new TreeMrNode("More", TreeMrType.MORE, "more.png");
			tms.add(node);
		}

	}

	// 转义字符串字面量中的反斜杠和单引号
	private String escapeStr(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Uses the MySQL offset-first form: page 2 with size 100 gives "LIMIT 100, 100".
	 */
	private String getPageQuerySql(String sql, int pageNum, int pageSize) {
		return String.format("%s LIMIT %d, %d", sql, (pageNum - 1) * pageSize, pageSize);
	}

}
