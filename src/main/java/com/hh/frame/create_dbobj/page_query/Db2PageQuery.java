/*
 * Lists the tables, views, functions, procedures or sequences under a DB2 tree node one page at a
 * time, reading the SYSCAT catalog views. Each query numbers rows with ROW_NUMBER ordered by name
 * inside a derived table, and getPageQuerySql adds a ROW_ID window on the outer query. The page to
 * load comes from how many children the node already has. The resulting nodes are appended to the
 * caller's list.
 */
package com.hh.frame.create_dbobj.page_query;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.CreateDbObjUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Db2PageQuery extends AbsPageQuery {

	public Db2PageQuery(JdbcBean jdbcBean) {
		super(jdbcBean);
	}

	@Override
	public void getTreeNodes(Connection conn, TreeMrNode treeMrNode, List<TreeMrNode> tms, String filter) {
		String filterStr = "";
		String icon = null;
		TreeMrType type = null;
		// Integer division picks the next page: with pageSize 100, a node with 0 children gets
		// page 1 and one with 100 children gets page 2.
		int pageNum = treeMrNode.getChildSize() / pageSize + 1;
		List<Map<String, String>> lists = new ArrayList<>();
		switch (treeMrNode.getType()) {
			// A More node reloads from the table query using its own schema name, the same as a
			// schema or table group.
			case MORE:
			case SCHEMA:
			case TABLE_GROUP: {
				// The filter condition is inserted just before the remaining WHERE conditions;
				// with no filter, the clause starts directly with those conditions.
				filterStr = filter==null?"":CreateDbObjUtil.getLikeStr(true, "TABNAME", filter, true);
				String sql = String.format("SELECT TABNAME as name, ROW_ID FROM\n"
						+ "(SELECT TABNAME, ROW_NUMBER()OVER(ORDER BY TABNAME) ROW_ID FROM SYSCAT.TABLES\n"
						+ "WHERE %s TYPE in('T','U') AND TABSCHEMA= '%s') AS TMPTABLE", filterStr,
						escapeLiteral(treeMrNode.getSchemaName()));
				lists = queryData(conn, getPageQuerySql(sql,pageNum,pageSize));
				type = TreeMrType.TABLE;
				icon = "poptables.png";
				break;
			}
			case VIEW_GROUP: {
				filterStr = filter==null?"":CreateDbObjUtil.getLikeStr(true, "viewname", filter, true);
				String sql = String.format("SELECT viewname as name, ROW_ID FROM\n"
						+ "(SELECT viewname, ROW_NUMBER()OVER(ORDER BY viewname) ROW_ID FROM SYSCAT.views\n"
						+ "WHERE %s viewschema= '%s') AS TMPTABLE", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
				lists = queryData(conn, getPageQuerySql(sql,pageNum,pageSize));
				type = TreeMrType.VIEW;
				icon = "view.png";
				break;
			}
			case FUNCTION_GROUP: {
				filterStr = filter==null?"":CreateDbObjUtil.getLikeStr(true, "routinename", filter, true);
				// Only the routine queries select an id column, filled from specificname; the
				// other kinds leave the node id null.
				String sql = String.format(
						"SELECT routinename name,type, id, ROW_ID FROM \n"
								+ "(SELECT routinename,'F' as type, specificname id,  ROW_NUMBER()OVER(ORDER BY routinename) ROW_ID FROM syscat.routines\n"
								+ "WHERE %s routinetype = 'F' and routineschema = '%s') AS TMPTABLE",
						filterStr, escapeLiteral(treeMrNode.getSchemaName()));
				lists = queryData(conn, getPageQuerySql(sql,pageNum,pageSize));
				type = TreeMrType.FUNCTION;
				icon = "function.png";
				break;
			}
			case PROCEDURE_GROUP: {
				filterStr = filter==null?"":CreateDbObjUtil.getLikeStr(true, "routinename", filter, true);
				String sql = String.format("SELECT routinename name,type, id, ROW_ID FROM\n"
						+ "(SELECT routinename,'P' as type, specificname id,  ROW_NUMBER()OVER(ORDER BY routinename) ROW_ID FROM syscat.routines\n"
						+ "WHERE %s routinetype = 'P' and routineschema = '%s') AS TMPTABLE", filterStr,
						escapeLiteral(treeMrNode.getSchemaName()));
				lists = queryData(conn, getPageQuerySql(sql,pageNum,pageSize));
				type = TreeMrType.PROCEDURE;
				icon = "procedure.png";
				break;
			}
			case SEQUENCE_GROUP: {
				filterStr = filter==null?"":CreateDbObjUtil.getLikeStr(true, "SEQNAME", filter, true);
				String sql = String.format("SELECT SEQNAME as name, ROW_ID FROM\n"
						+ "(SELECT SEQNAME, ROW_NUMBER()OVER(ORDER BY SEQNAME) ROW_ID FROM SYSCAT.SEQUENCES\n"
						+ "WHERE %s SEQSCHEMA= '%s') AS TMPTABLE", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
				lists = queryData(conn, getPageQuerySql(sql,pageNum,pageSize));
				type = TreeMrType.SEQUENCE;
				icon = "sequence.png";
				break;
			}
			// Other node types leave the list empty, so nothing is added.
			default:break;
		}
		for (Map<String, String> map : lists) {
			TreeMrNode node = new TreeMrNode(map.get("name"), map.get("id"), type, icon);
			tms.add(node);
		}
		// A full page means more rows may exist. When the total is an exact multiple of pageSize,
		// the next load returns an empty page.
		if (lists.size() == pageSize) {
			TreeMrNode node = new TreeMrNode("More", TreeMrType.MORE, "more.png");
			tms.add(node);
		}
	}

	private String getPageQuerySql(String sql, int pageNum, int pageSize) {
		// Example: page 2 with size 100 keeps ROW_ID 101 through 200.
		return String.format("%s where ROW_ID > %d AND ROW_ID<= %d", sql, (pageNum-1) * pageSize, pageNum * pageSize);
	}

	private String escapeLiteral(String value) {
		// Doubles single quotes so the schema name stays inside its literal; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

}
