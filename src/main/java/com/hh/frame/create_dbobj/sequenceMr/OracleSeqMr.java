/*
 * Reads and builds Oracle sequences. getSeqInfo reads one row of SYS.ALL_SEQUENCES into a SeqItem
 * map, and getAddSeqSql and getDesignSeqSql turn such maps into CREATE and ALTER SEQUENCE text.
 * The drop and rename methods return fixed templates. Cycling and ordering flags are exchanged as
 * the text Y, as stored in CYCLE_FLAG and ORDER_FLAG.
 */
package com.hh.frame.create_dbobj.sequenceMr;

import com.hh.frame.common.util.LM;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*
* 获取序列的信息*/

public class OracleSeqMr extends AbsSeqMr {
    @Override
    public Map<SeqItem, String> getSeqInfo(String schemaName,String seqName,Connection conn) {
        Map<String,String>prop=new HashMap<>();
        Map<SeqItem,String>seqInfo=new HashMap<>();
        // The owner and the sequence name are matched as exact literals with quotes doubled, so
        // they must be given in the case the catalog stores them.
        String sql="SELECT SEQUENCE_NAME , MIN_VALUE , MAX_VALUE , INCREMENT_BY , CYCLE_FLAG , ORDER_FLAG , CACHE_SIZE, LAST_NUMBER " +
                " FROM SYS.ALL_SEQUENCES " +
                "WHERE SEQUENCE_OWNER = '%s' AND SEQUENCE_NAME = '%s'";
        try {
            prop = SqlQueryUtil.selectOneStrMap(conn,String.format(sql,schemaName.replaceAll("'", "''"),seqName.replaceAll("'","''")));
            // This map holds no start value or comment, since the query reads neither; last_number
            // fills last_value.
            seqInfo.put(SeqItem.sequence_name,prop.get("sequence_name"));
            seqInfo.put(SeqItem.min_value,prop.get("min_value"));
            seqInfo.put(SeqItem.max_value,prop.get("max_value"));
            seqInfo.put(SeqItem.increment,prop.get("increment_by"));
            seqInfo.put(SeqItem.is_cycle,prop.get("cycle_flag"));
            seqInfo.put(SeqItem.cache,prop.get("cache_size"));
            seqInfo.put(SeqItem.last_value,prop.get("last_number"));
            seqInfo.put(SeqItem.order, prop.get("order_flag"));
            return seqInfo;
        }catch (Exception e){
            LM.error(this.getClass(),e);
        }
        // A failed read returns null, not a map, so callers must check the result before use.
        return null;
    }

    @Override
    public String getAddSeqSql(Map<SeqItem, String> datas, String schema, String seqName) {
        String INCREMENT=datas.get(SeqItem.increment);
        String START=datas.get(SeqItem.start_value);
        String MINVALUE=datas.get(SeqItem.min_value);
        String MAXVALUE=datas.get(SeqItem.max_value);
        String CACHE=datas.get(SeqItem.cache);
        // Only Y switches CYCLE and ORDER on; any other value, null included, leaves them out.
        Boolean CYCLE="Y".equals(datas.get(SeqItem.is_cycle));
        Boolean addOrder="Y".equals(datas.get(SeqItem.order));
        String start="CREATE SEQUENCE "+"\""+schema+"\".\""+seqName+"\"";
        if(!StringUtils.isBlank(INCREMENT)){
            start+="\n INCREMENT BY "+INCREMENT;
        }
        if(!StringUtils.isBlank(MINVALUE)){
            start+="\n MINVALUE  "+MINVALUE;
        }
        if(!StringUtils.isBlank(MAXVALUE)){
            start+="\n MAXVALUE  "+MAXVALUE;
        }
        if(!StringUtils.isBlank(START)){
            start+="\n START WITH  "+START;
        }
        if(CYCLE){
            start+="\n CYCLE ";
        }
        // ORDER is appended on the same line as the previous clause; whitespace alone separates
        // the clauses.
        if(addOrder){
            start+="  ORDER ";

        }
        // A blank cache writes NOCACHE, so a cache clause is always present in the result.
        if(StringUtils.isBlank(CACHE)){
            start+="\n NOCACHE  ";
        }else {
            start+="\n CACHE  "+CACHE;
        }
        return start;
    }

    /**
     * oldData must hold non-null increment, min_value, max_value and cache values, as they are
     * compared with equals. Start and last values are not compared, so changes to them produce no
     * SQL, and the map holds only updateSQL.
     */
    @Override
    public Map<String, String> getDesignSeqSql(Map<SeqItem, String> data, Map<SeqItem, String> oldData, String schema, String seqName) {
        //旧值
        String oldIncrease = oldData.get(SeqItem.increment);
        String oldMin=oldData.get(SeqItem.min_value);
        String oldMax=oldData.get(SeqItem.max_value);
        String oldCache=oldData.get(SeqItem.cache);
        Boolean oldCYCLE="Y".equals(oldData.get(SeqItem.is_cycle));
        Boolean oldORDER="Y".equals(oldData.get(SeqItem.order));
        //新值
        String INCREMENT=data.get(SeqItem.increment);
        String MINVALUE=data.get(SeqItem.min_value);
        String MAXVALUE=data.get(SeqItem.max_value);
        String CACHE=data.get(SeqItem.cache);
        Boolean CYCLE="Y".equals(data.get(SeqItem.is_cycle));
        Boolean ORDER="Y".equals(data.get(SeqItem.order));
        Map<String,String>map=new HashMap<>();
        String sql1="";
        boolean flag1=!CYCLE.equals(oldCYCLE);
        boolean flag2=!ORDER.equals(oldORDER);
        // ALTER SEQUENCE is written only when a clause follows; otherwise updateSQL is empty.
        if(!oldIncrease.equals(INCREMENT) || !oldMin.equals(MINVALUE) || !oldMax.equals(MAXVALUE) || !oldCache.equals(CACHE) || flag1||flag2){
            sql1="ALTER SEQUENCE "+"\""+schema+"\""+"."+"\""+seqName+"\"";
        }

        if(!oldIncrease.equals(INCREMENT)){
            sql1+="\n INCREMENT BY "+INCREMENT;
        }
        if(!oldMin.equals(MINVALUE)){
            sql1+="\n MINVALUE "+MINVALUE;
        }
        if(!oldMax.equals(MAXVALUE)){
            sql1+="\n MAXVALUE "+MAXVALUE;
        }
        if(flag1){
            if(CYCLE){
                sql1+="\n CYCLE ";
            }else{
                sql1+="\n NOCYCLE";
            }
        }
        if(flag2){
            System.out.println(ORDER+"原数据"+oldORDER);
            if(ORDER){
                sql1+=" \n ORDER   ";
            }else{
                sql1+=" \n NOORDER ";
            }
        }
        // A cache changed to blank becomes NOCACHE, and a changed non-blank value becomes CACHE n.
        if(!oldCache.equals(CACHE)){
            if(StringUtils.isBlank(CACHE)){
                sql1+="\n NOCACHE ";
            }else{
                sql1+="\n CACHE  "+CACHE;
            }
        }
        map.put(SeqItem.updateSQL.name(),sql1);
        return map;
    }

    @Override
    public String getDeleteSeqSql(String schema, String seqName) {
        String delSql="DROP SEQUENCE "+"\""+schema+"\".\""+seqName+"\"";
        return delSql;
    }

    @Override
    public String getRenameSeqSql(String schema, String oldSeqName) {
        // %s is left for the new name, which the template inserts unquoted, while the old name is
        // double-quoted.
        String renameSql = "RENAME \""+oldSeqName+"\"  TO %s";
        return renameSql;
    }
}
