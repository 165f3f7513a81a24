package com.hh.frame.create_dbobj.sequenceMr;

import java.sql.Connection;
import java.util.Map;

/**
 * Each subclass builds sequence SQL for one database from SeqItem-keyed values. Only getSeqInfo
 * uses a connection; the other methods just return SQL text.
 */
public abstract class AbsSeqMr {
	
	/**
	 * 
	 * @param schemaName 模式名称
	 * @param seqName 序列名称
	 * @param conn 链接
	 * @return seqinfo  
	 */
	public abstract Map<SeqItem,String> getSeqInfo(String schemaName, String seqName,
			Connection conn);
	
	
	/**
	 * @param datas 创建序列的数据map
	 * @param schema 模式名称
	 * @param seqName 序列名称
	 * @return 创建SQL语句
	 */
	public abstract String getAddSeqSql(Map<SeqItem,String> datas,String schema,String seqName);
	
	//设计序列的
	public abstract Map<String,String> getDesignSeqSql(Map<SeqItem,String> data,
			Map<SeqItem,String> oldData,String schemaName,String seqName);

	//删除序列 的语句
	public abstract String getDeleteSeqSql(String schemaName,String seqName);
	
	//重命名序列名称
	public abstract String getRenameSeqSql(String schemaName,String seqName);
}
