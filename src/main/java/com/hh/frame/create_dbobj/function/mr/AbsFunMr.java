/*
 * Abstract base for the per-database helpers that read the stored function or procedure held in
 * treeNode: its create statement, its parameters and a check of its body. genFunMr is the entry
 * point that picks the subclass for a database type, and each abstract method takes an open
 * connection.
 */
package com.hh.frame.create_dbobj.function.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.create_dbobj.function.AbsMr;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * 
 * 抽象方法校验实现类
 *
 */
public abstract class AbsFunMr extends AbsMr {

	/**
	 * 树的节点
	 */
	public TreeMrNode treeNode;
	/**
	 * 类型
	 */
	public String ftype = "";

	/**
	 * 根据数据库类型创建对应的处理类
	 * 
	 * @param dbTypeEnum 数据库类型
	 * @param treeNode   树的节点
	 * @return AbsFunMr 返回不同数据库，不同的处理类
	 */
	public static AbsFunMr genFunMr(DBTypeEnum dbTypeEnum, TreeMrNode treeNode) {
		// hhdb and pgsql share HHFunMr and differ only in the catalog prefix passed in; any
		// database type not listed here yields null.
		switch (dbTypeEnum) {
		case hhdb:
			return new HHFunMr(treeNode, HHdbPgsqlPrefixEnum.hh);
		case pgsql:
			return new HHFunMr(treeNode, HHdbPgsqlPrefixEnum.pg);
		case oracle:
			return new OrFunMr(treeNode);
		case mysql:
			return new MysqlFunMr(treeNode);
		case sqlserver:
			return new SqlsrverFunMr(treeNode);
		case db2:
			return new Db2FunMr(treeNode);
		case dm:
			return new DmFunMr(treeNode);
		default:
			return null;
		}
	}

	/**
	 * 获取可用的数据类型
	 */
	public abstract List<String> getDataType() throws Exception;

	/**
	 * 获取创建语句
	 */
	public abstract String getCreateSql(Connection sbox) throws Exception;

	/**
	 * 检查函数
	 */
	public abstract String checkFunction(Connection sbox) throws Exception;

	/**
	 * 获取函数的参数信息
	 */
	public abstract List<Map<String, Object>> getFunParameter(Connection sbox) throws Exception;

	/**
	 * 获取函数的输入参数及类型
	 */
	public abstract Map<String, String> getFunInPar(Connection sbox) throws Exception;

	/**
	 * 获取函数的全部参数
	 */
	public abstract Map<String, JsonObject> getFunAllPar(Connection sbox) throws Exception;

}
