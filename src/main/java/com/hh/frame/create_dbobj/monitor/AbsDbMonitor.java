/*
 * Defines what each database monitor must supply: column key maps for the session and lock tables,
 * queries that fill those tables as lists of string maps keyed like the columns, and a way to end
 * the sessions behind selected rows. getDbMonitor picks the subclass from the database type.
 */
package com.hh.frame.create_dbobj.monitor;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.swingui.view.tab.HTabRowBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsDbMonitor {
	
	/**
	 * Builds a new monitor on each call; a type with no case here gets null, so callers must check
	 * before use.
	 */
	public static AbsDbMonitor getDbMonitor(DBTypeEnum dbTypeEnum) {
		switch (dbTypeEnum) {
		case hhdb:
			return new HHdbMonitor();
		case pgsql:
			return new PgsqlMonitor();
		case oracle:
			return new OracleMonitor();
		case mysql:
			return new MysqlMonitor();
		case sqlserver:
			return new SqlserverMonitor();
		case db2:
			return new Db2Monitor();
		case dm:
			return new DmMonitor();
		default:
			return null;
		}
	}
	
	/**
	 * 获取监控界面的列
	 */
	public abstract LinkedHashMap<String, String> getColumns(boolean isStartTime);
	
	/**
	 * 获取锁监控界面的列
	 */
	public abstract LinkedHashMap<String, String> getLockColumns();
	
	/**查询数据库数据
	 */
	public abstract List<Map<String,String>> getData(Connection connection, JdbcBean bean,boolean isShowTime);
	
	/**查询长事务数据
	 */
	public abstract List<Map<String,String>> getLockData(Connection connection);
	
	/**结束长事务
	 */
	public abstract void endProcess(Connection connection, List<HTabRowBean> lists) throws SQLException;

	/**查询sql
	 */
	public String getQuerySessionSql() {
		// The five statistics query getters default to null. HHdbMonitor overrides them, while
		// Db2Monitor, DmMonitor, MysqlMonitor and OracleMonitor keep this null, so callers must
		// handle it.
		return null;
	}
	/**查询sql
	 */
	public String getQueryTransactionSql() {
		return null;
	}
	/**查询sql
	 */
	public String getQueryWriteSql() {
		return null;
	}
	/**查询sql
	 */
	public String getQueryReadSql() {
		return null;
	}
	/**查询sql
	 */
	public String getQueryIoSql() {
		return null;
	}
	
}
