/*
 * Reads DM sequence attributes from all_sequences and builds DM sequence DDL from SeqItem maps.
 * getSeqInfo fills the map used by the two builders: getAddSeqSql writes CREATE SEQUENCE, and
 * getDesignSeqSql compares old and new maps into one ALTER SEQUENCE that holds only the changed
 * clauses.
 */
package com.hh.frame.create_dbobj.sequenceMr;

import com.hh.frame.common.util.LM;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DmSeqMr extends AbsSeqMr{

	@Override
	public Map<SeqItem,String> getSeqInfo(String schemaName, String seqName,
			Connection conn) {
		Map<String,String > prop=new HashMap<String,String>();
		Map<SeqItem,String> seqInfo = new HashMap<SeqItem,String>();
		StringBuffer sql=new StringBuffer();
		   
		sql.append(" select sequence_name,min_value,max_value,increment_by,cycle_flag,cache_size,last_number,order_flag ");
		sql.append(" from all_sequences where sequence_owner='%s' and sequence_name='%s' ");		
		try {
			// Values are read with lower-case column labels. start_value and type are never
			// filled, and last_value comes from last_number.
			prop = SqlQueryUtil.selectOneStrMap(conn, String.format(sql.toString(), schemaName.replaceAll("'", "''"), seqName.replaceAll("'", "''")));
			seqInfo.put(SeqItem.sequence_name, prop.get("sequence_name"));
			seqInfo.put(SeqItem.min_value, prop.get("min_value"));
			seqInfo.put(SeqItem.max_value, prop.get("max_value"));
			seqInfo.put(SeqItem.increment, prop.get("increment_by"));
			seqInfo.put(SeqItem.is_cycle, prop.get("cycle_flag"));
			seqInfo.put(SeqItem.cache, prop.get("cache_size"));
			seqInfo.put(SeqItem.last_value, prop.get("last_number"));
			seqInfo.put(SeqItem.order, prop.get("order_flag"));
		} catch (Exception e) {
			LM.error(this.getClass(), e);
			// Any failure, including in the lookups above, yields null rather than a partly filled
			// map.
			return null;
		}
		return seqInfo;
	}
	
	
	@Override
	public String getAddSeqSql(Map<SeqItem,String> datas, String schema, String seqName) {
		String INCREMENT= datas.get(SeqItem.increment);
		String START =datas.get(SeqItem.start_value);
		String MINVALUE =datas.get(SeqItem.min_value);
		String MAXVALUE=datas.get(SeqItem.max_value);
		String CACHE=datas.get(SeqItem.cache);
		// Only the exact text "true" turns CYCLE or ORDER on; otherwise neither clause appears.
		Boolean CYCLE="true".equals(datas.get(SeqItem.is_cycle));
		Boolean addOrder="true".equals(datas.get(SeqItem.order));
		// The variable named start holds the whole statement.
		String start = "CREATE SEQUENCE " + "\"" + schema + "\".\"" + seqName + "\"";
		if(!StringUtils.isBlank(INCREMENT)){
			start=start+"\n INCREMENT BY "+ INCREMENT ;
		}
		if(!StringUtils.isBlank(MINVALUE)){
			start=start+"\n MINVALUE  "+ MINVALUE;
		}
		if(!StringUtils.isBlank(MAXVALUE)){
			start=start+"\n MAXVALUE  "+ MAXVALUE;
		}
		if(!StringUtils.isBlank(START)){
			start=start+"\n START WITH  "+ START;
		}
		if(CYCLE){
			start=start+"\n CYCLE ";
		}
		if(addOrder){
			// ORDER goes on the same line as the previous clause, without a newline.
			start=start+"  ORDER ";
		}
		// A blank or missing cache writes NOCACHE, and any other value is written as given, so "1"
		// becomes CACHE 1.
		if(StringUtils.isBlank(CACHE)){
			start=start+"\n NOCACHE  ";
		}else{
			start=start+"\n CACHE  "+ CACHE;
		}
		return start;
	}
	@Override
	public Map<String,String> getDesignSeqSql(Map<SeqItem,String> data,
			Map<SeqItem,String> oldData,String schema,String seqName) {
		String oldIncrease=oldData.get(SeqItem.increment);
		String oldMin=oldData.get(SeqItem.min_value);
		String oldMax=oldData.get(SeqItem.max_value);
		String oldCache=oldData.get(SeqItem.cache);
		// Old flags count as set only when exactly "Y", while new flags use Boolean.valueOf.
		Boolean oldCYCLE="Y".equals(oldData.get(SeqItem.is_cycle));
		Boolean oldORDER="Y".equals(oldData.get(SeqItem.order));
		String INCREMENT = data.get(SeqItem.increment);
		String MINVALUE = data.get(SeqItem.min_value);
		String MAXVALUE = data.get(SeqItem.max_value);
		String CACHE = data.get(SeqItem.cache);
		Boolean CYCLE = Boolean.valueOf(data.get(SeqItem.is_cycle));
		Boolean ORDER = Boolean.valueOf(data.get(SeqItem.order));
		Map<String,String> map = new HashMap<String,String>();
		String sql = "";
		boolean flag1=false;
		boolean flag2=false;
		flag1=!CYCLE.equals(oldCYCLE);	
		flag2=!ORDER.equals(oldORDER);
		// last_value is not compared, so no restart clause is ever produced. The old increment,
		// min, max and cache must be non-null. If nothing differs, the empty sql is returned.
		if(!oldIncrease.equals(INCREMENT)||!oldMin.equals(MINVALUE)||!oldMax.equals(MAXVALUE)
				||!oldCache.equals(CACHE)||flag1||flag2){
		sql = "ALTER SEQUENCE " + "\"" + schema + "\".\"" + seqName + "\"";
		if (!oldIncrease.equals(INCREMENT)){
			sql=sql+"\n INCREMENT BY " + INCREMENT;
		}
		if (!oldMin.equals(MINVALUE)){
			sql=sql+"\n MINVALUE "+ MINVALUE;
		}
		
		if (!oldMax.equals(MAXVALUE)){
			sql=sql+"\n MAXVALUE "+ MAXVALUE;
		}
		
		// A flag change is written in both directions, as CYCLE or NOCYCLE and as ORDER or
		// NOORDER.
		if(flag1){
			if (CYCLE){
				sql=sql+"\n CYCLE ";
			}else{
				sql=sql+"\n NOCYCLE";
			}
		}
		if(flag2){
			System.out.println(ORDER+"原数据"+oldORDER);
			if(ORDER){
				sql=sql+" \n ORDER   " ;
			}else{
				sql=sql+" \n NOORDER ";
			}
		}
		// The cache clause comes last; a blank new cache writes NOCACHE.
		if (!oldCache.equals(CACHE)){
			if(StringUtils.isBlank(CACHE)){
				sql=sql+"\n NOCACHE ";
			}else{
			sql=sql+"\n CACHE  "+ CACHE;
			}
		}
	}
		// The result map always holds the single key updateSQL.
		map.put(SeqItem.updateSQL.name(), sql);
		return map;
	}
	@Override
	public String getDeleteSeqSql(String schema, String seqName) {
		String delSql="DROP SEQUENCE " + "\"" + schema + "\".\"" + seqName + "\"";
		return delSql;
	}
	@Override
	public String getRenameSeqSql(String schema, String oldSeqName) {
		LM.info("修改序列","达梦不支持修改序列名",new Object[0]);
		// Only logs that DM cannot rename a sequence and returns the text "null".
		return "null";
	}	
   
	
}
