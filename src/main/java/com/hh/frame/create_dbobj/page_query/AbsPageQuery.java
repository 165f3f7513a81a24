/*
 * Base for per-database paging of tree children. A subclass builds a paged catalog query, runs it
 * through queryData and appends one node per row, plus a More node when a page comes back full.
 */
package com.hh.frame.create_dbobj.page_query;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表分页查询
 * 
 */
public abstract class AbsPageQuery {

	/**
	 * 页大小
	 */
	public int pageSize = 100;
	public JdbcBean jdbcBean;

	public AbsPageQuery(JdbcBean jdbcBean) {
		this.jdbcBean = jdbcBean;
	}

	/**
	 * 设置页大小
	 * 
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		// No check is made here; subclasses divide by this value, so zero throws
		// ArithmeticException.
		this.pageSize = pageSize;
	}
	
	public abstract void getTreeNodes(Connection conn,TreeMrNode treeMrNode,List<TreeMrNode> tms,String filter);
	
	public void getTreeNodes(Connection conn,TreeMrNode treeMrNode,List<TreeMrNode> tms) {
		// A null filter means no name condition is added.
		getTreeNodes(conn,treeMrNode,tms,null);
	}

	/**
	 * A SQLException is printed and swallowed and an empty list is returned, so a failed query
	 * shows as no children. The elapsed time goes to standard output.
	 */
	protected List<Map<String, String>> queryData(Connection conn, String sql) {
		List<Map<String, String>> lists = new ArrayList<>();
		try {
			long start = System.currentTimeMillis();
			lists = SqlQueryUtil.selectStrMapList(conn, sql);
			System.out.println("查询耗时：" + (System.currentTimeMillis() - start) + " 毫秒");
		} catch (SQLException throwables) {
			throwables.printStackTrace();
		}
		return lists;
	}

}
