/*
 * Reads DB2 sequence attributes from the SYSCAT catalog and builds DB2 sequence DDL from SeqItem
 * maps. getSeqInfo turns one catalog row into a SeqItem map. getAddSeqSql turns such a map into
 * one CREATE SEQUENCE statement. getDesignSeqSql compares an old map with a new one and emits a
 * single ALTER SEQUENCE that holds only the changed clauses, returned under the updateSQL key.
 */
package com.hh.frame.create_dbobj.sequenceMr;

import com.hh.frame.common.util.LM;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Db2SeqMr extends AbsSeqMr {

	@Override
	public Map<SeqItem,String> getSeqInfo(String schema, String seqName,
			Connection conn) {
		Map<String,String > prop=new HashMap<String,String>();
		Map<SeqItem,String> seqInfo = new HashMap<SeqItem,String>();
		// Joins DATATYPES so the type name comes back with the row; both %s slots receive values
		// whose single quotes are doubled in the format call below.
		String sql = "SELECT SEQNAME ,\"INCREMENT\" ,\"START\" ,\"MINVALUE\" ,\"MAXVALUE\", "
				+ "\"CYCLE\" ,\"CACHE\" ,\"ORDER\",\"PRECISION\",d.TYPENAME  FROM SYSCAT.SEQUENCES s "
				+ "LEFT JOIN syscat.DATATYPES d ON s.DATATYPEID =d.TYPEID WHERE s.SEQSCHEMA = '%s' AND s.SEQNAME = '%s'";
		try {
			// The row map is read with lower-case column labels, so the keys below must stay
			// lower-case.
			prop = SqlQueryUtil.selectOneStrMap(conn, String.format(sql,schema.replaceAll("'", "''"),
									 seqName.replaceAll("'", "''")));
		} catch (SQLException e) {
			// After an SQLException only a log entry is written and prop keeps its empty map, so
			// every entry below maps to null except last_value.
			LM.error(getClass(), e);
		}
		// 序列名称
		seqInfo.put(SeqItem.sequence_name,prop.get("seqname"));
		// 序列类型
		seqInfo.put(SeqItem.type,prop.get("typename"));
		// 序列起始值
		seqInfo.put(SeqItem.start_value,prop.get("start"));
		// 序列步长
		seqInfo.put(SeqItem.increment,prop.get("increment"));
		// 序列最小值
		seqInfo.put(SeqItem.min_value,prop.get("minvalue"));
		// 序列最大值
		seqInfo.put(SeqItem.max_value,prop.get("maxvalue"));
		// 是否允许循环
		seqInfo.put(SeqItem.is_cycle,prop.get("cycle"));
		// 每次缓存数值
		seqInfo.put(SeqItem.cache,prop.get("cache"));
		// 是否按请求顺序生成
		seqInfo.put(SeqItem.order,prop.get("order"));
		// The query reads no current value, so last_value is fixed at "1"; getDesignSeqSql emits
		// RESTART WITH whenever the new last_value differs from this.
		seqInfo.put(SeqItem.last_value, "1");
		return seqInfo;
	}
	@Override
	public String getAddSeqSql(Map<SeqItem,String> datas, String schema, String seqName) {
		String INCREMENT= datas.get(SeqItem.increment);
		String START =datas.get(SeqItem.start_value);
		String MINVALUE =datas.get(SeqItem.min_value);
		String MAXVALUE=datas.get(SeqItem.max_value);
		String CACHE=datas.get(SeqItem.cache);
		String TYPE=datas.get(SeqItem.type);
		// A flag counts only when its text is exactly "true"; any other value, null included,
		// leaves the clause out, since no NO ORDER or NO CYCLE is written here.
		boolean ORDER= "true".equals(datas.get(SeqItem.order));
		boolean CYCLE="true".equals(datas.get(SeqItem.is_cycle));
		String sql = "CREATE SEQUENCE \"" + schema + "\".\"" + seqName + "\"";
		if(!StringUtils.isBlank(TYPE)){
			sql=sql+" AS " + TYPE ;
		}
		if(!StringUtils.isBlank(START)){
			sql=sql+"\n START WITH " + START ;
		}
		if(!StringUtils.isBlank(INCREMENT)){
			sql=sql+"\n INCREMENT BY " + INCREMENT ;
		}
		if(!StringUtils.isBlank(MINVALUE)){
			sql=sql+"\n MINVALUE "+ MINVALUE;
		}
		
		if(!StringUtils.isBlank(MAXVALUE)){
			sql=sql+"\n MAXVALUE "+ MAXVALUE;
		}
		
		if(!StringUtils.isBlank(CACHE)){
			// A cache of "1" becomes NO CACHE; any other value such as "20" becomes CACHE 20.
			if("1".equals(CACHE)){
				sql=sql+"\n NO CACHE ";
			}else{
				sql=sql+"\n CACHE "+ CACHE;
			}
		}
		if(CYCLE){
			sql=sql+"\n CYCLE ";
		}
		if(ORDER){
			sql=sql+"\n ORDER ";
		}
		return sql;
	}
	@Override
	public Map<String,String> getDesignSeqSql(Map<SeqItem,String> datas,
			Map<SeqItem,String> oldData,String schema,String seqname ) {
		String oldIncrease=oldData.get(SeqItem.increment);
		String oldMin=oldData.get(SeqItem.min_value);
		String oldMax=oldData.get(SeqItem.max_value);
		String oldCache=oldData.get(SeqItem.cache);
		String oldLastValue=oldData.get(SeqItem.last_value);
		// Old flags count as set only when they are exactly "Y", while the new flags use
		// Boolean.valueOf, which accepts "true" in any case.
		Boolean oldCYCLE="Y".equals(oldData.get(SeqItem.is_cycle));
		Boolean oldORDER="Y".equals(oldData.get(SeqItem.order));
		String INCREMENT = datas.get(SeqItem.increment);
		String MINVALUE = datas.get(SeqItem.min_value);
		String MAXVALUE = datas.get(SeqItem.max_value);
		String CACHE = datas.get(SeqItem.cache);
		String LASTVALUE = datas.get(SeqItem.last_value);
		Boolean CYCLE = Boolean.valueOf(datas.get(SeqItem.is_cycle));
		Boolean ORDER = Boolean.valueOf(datas.get(SeqItem.order));
		Map<String,String> map = new HashMap<String,String>();
		String sql = "";
		boolean flag1=false;
		boolean flag2=false;
		flag1=!oldCYCLE.equals(CYCLE);	
		flag2=!oldORDER.equals(ORDER);
		// The old increment, min, max, last_value and cache must be non-null because equals is
		// called on them. When nothing differs, sql stays "" and that empty text is still
		// returned.
		if(!oldIncrease.equals(INCREMENT)||!oldMin.equals(MINVALUE)||!oldMax.equals(MAXVALUE)
				||!oldLastValue.equals(LASTVALUE)||!oldCache.equals(CACHE)||flag1||flag2){
		sql = "ALTER SEQUENCE " + "\"" + schema + "\".\"" + seqname + "\"";
		// Example: an old last_value of "1" and a new one of "100" adds RESTART WITH 100.
		if (!oldLastValue.equals(LASTVALUE)){
			sql=sql+"\n RESTART WITH " + LASTVALUE;
		}
		if (!oldIncrease.equals(INCREMENT)){
			sql=sql+"\n INCREMENT BY " + INCREMENT;
		}
		if (!oldMin.equals(MINVALUE)){
			sql=sql+"\n MINVALUE "+ MINVALUE;
		}
		if (!oldMax.equals(MAXVALUE)){
			sql=sql+"\n MAXVALUE "+ MAXVALUE;
		}
		if (!oldCache.equals(CACHE)){
			if("1".equals(CACHE)){
				sql=sql+"\n NO CACHE ";
			}else{
			sql=sql+"\n CACHE "+ CACHE;
			}
		}
		// The cycle and order clauses are written in both directions, so switching a flag off
		// emits NO CYCLE or NO ORDER.
		if(flag1){
			if (CYCLE){
				sql=sql+"\n CYCLE";
			}else{
				sql=sql+"\n NO CYCLE";
			}
		}
		if(flag2){
			if(ORDER){
				sql=sql+"\n ORDER";
			}else{
				sql=sql+"\n NO ORDER";
			}
		}

	}
		map.put(SeqItem.updateSQL.name(), sql);
		return map;
	}
	@Override
	public String getDeleteSeqSql(String schema, String seqname) {
		String sql = "drop sequence " + "\"" + schema + "\".\"" + seqname + "\"";
		return sql;
	}
	@Override
	public String getRenameSeqSql(String schema, String seqName) {
		LM.info("修改序列","DB2不支持修改序列名",new Object[0]);
		// Only logs that DB2 cannot rename a sequence and returns the four-letter text "null", not
		// a null reference.
		return "null";
	}
	
}
