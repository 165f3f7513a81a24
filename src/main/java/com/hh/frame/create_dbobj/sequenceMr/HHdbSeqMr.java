/*
 * Reads, creates, alters, drops and renames sequences for the hhdb and pgsql dialects, and builds
 * catalog table names from the prefix set in the constructor. getSeqInfo collects a sequence's
 * settings, comment and owning column into a SeqItem map, using getDescription and
 * getSeqTnameandCname. getAddSeqSql and getDesignSeqSql turn such maps back into SQL text; the
 * latter compares a new map with the old one and emits only the clauses that changed. The drop and
 * rename builders return SQL strings, and the rename one leaves a %s slot for the new name.
 * getTables and getColumnList list the tables and columns that a sequence could be owned by.
 */
package com.hh.frame.create_dbobj.sequenceMr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.LM;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil;
import com.hh.frame.dbobj2.hhdb.HHdbSession;
import com.hh.frame.dbobj2.hhdb.HHdbSessionEnum;
import com.hh.frame.dbobj2.hhdb.tab.HHdbTable;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/*获取序列的信息
        * 获取序列被哪个表的哪个字段Default
*
* */

public class HHdbSeqMr extends AbsSeqMr {
    /**
     * Catalog prefix, hh or pg, spliced into every catalog name here, such as prefix_class,
     * prefix_depend and prefix_sequence. It stays null for any other database type, so the
     * constructor must get hhdb or pgsql before the query methods are used.
     */
    HHdbPgsqlPrefixEnum prefix ;
    public HHdbSeqMr(DBTypeEnum type) {
        switch(type) {
            case hhdb:{
                prefix = HHdbPgsqlPrefixEnum.hh;
                break;
            }
            case pgsql:{
                prefix = HHdbPgsqlPrefixEnum.pg;
                break;
            }
            // Other types are only logged: no exception is thrown and prefix stays null.
            default:{
                LM.error(this.getClass(), type.name()+"未知的连接");
            }
        }
    }

    @Override
    public Map<SeqItem, String> getSeqInfo(String schema,String seqName,Connection conn) {
        StringBuffer sql=new StringBuffer();
        Map<String,String>prop=new HashMap<>();
        Map<SeqItem,String>seqInfo=new HashMap<>();
        // Any failure below is logged, and the map is returned with whatever entries were put
        // before the failure, possibly none.
        try {
            //获取数据库主版本号
            String str=(String)SqlQueryUtil.select(conn,"select version();").get(0).get("version");
            // The major version is the text between the first space and the first dot: a result
            // such as "X 9.6.2 on ..." gives "9", so ver is 9.
            int ver=Integer.valueOf(str.substring(str.indexOf(" ")+1,str.indexOf(".")));
            String seqOid=HHdbObjSqlUtil.getSequenceOid(conn,schema,seqName,prefix);
            //版本10以下：直接查询序列本身
            if(ver < 10 && !str.contains("9.4.5")){
                sql.append("select start_value,min_value,max_value,increment_by AS \"increment\",is_cycled AS \"is_cycle\",cache_value AS \"cache\",last_value from  \"%s\".\"%s\"");
                prop =SqlQueryUtil.selectOneStrMap(true,conn,String.format(sql.toString(),schema.replaceAll("\"","\"\""),seqName.replaceAll("\"","\"\"")));
            }else{
                //版本10及以上：从_sequence系统表查询
                sql.append("SELECT seqstart AS \"start_value\",seqmin AS \"min_value\",seqmax AS \"max_value\",seqincrement AS \"increment\",seqcycle  AS \"is_cycle\",seqcache AS \"cache\", "+ "(select last_value from \"" +schema.replaceAll("\"","\"\"")+"\".\""+seqName.replaceAll("\"","\"\"")+"\") "+"FROM "+prefix+"_catalog."+prefix+"_sequence" + " WHERE seqrelid = '"+seqOid+"'");
                // The catalog query finds its row by the sequence oid looked up above and reads
                // last_value through a subquery on the sequence relation. Its other aliases match
                // those of the older query, so the mapping below serves both branches.
                prop =SqlQueryUtil.selectOneStrMap(true,conn,String.format(sql.toString(),schema.replaceAll("\"","\"\""),seqName.replaceAll("\"","\"\"")));
            }
            seqInfo.put(SeqItem.start_value,prop.get("start_value"));
            seqInfo.put(SeqItem.min_value,prop.get("min_value"));
            seqInfo.put(SeqItem.max_value,prop.get("max_value"));
            seqInfo.put(SeqItem.increment,prop.get("increment"));
            seqInfo.put(SeqItem.is_cycle,prop.get("is_cycle"));
            seqInfo.put(SeqItem.cache,prop.get("cache"));
            seqInfo.put(SeqItem.last_value,prop.get("last_value"));
            // The comment comes from getDescription, which falls back to an empty string and never
            // returns null.
            seqInfo.put(SeqItem.comment,getDescription(seqName,schema,conn));
            seqInfo.put(SeqItem.sequence_name,seqName);
            seqInfo.put(SeqItem.seqid,seqOid);
            // table_name and column_name come out null when no owning column is recorded, because
            // the returned map is then empty.
            Map<String,String>map=getSeqTnameandCname(schema,seqName,conn);
            seqInfo.put(SeqItem.table_name,map.get("table_name"));
            seqInfo.put(SeqItem.column_name,map.get("column_name"));
        } catch (Exception e) {
            LM.error(this.getClass(), e);
        }

        return seqInfo;
    }

    @Override
    public String getAddSeqSql(Map<SeqItem, String> datas, String schema, String seqName) {
        String INCREMENT=datas.get(SeqItem.increment);
        String START=datas.get(SeqItem.start_value);
        String MINVALUE=datas.get(SeqItem.min_value);
        String MAXVALUE=datas.get(SeqItem.max_value);
        String CACHE=datas.get(SeqItem.cache);
        // is_cycle counts as set for the text t or true; any other value, null included, leaves
        // CYCLE out.
        Boolean CYCLE="t".equals(datas.get(SeqItem.is_cycle)) || "true".equals(datas.get(SeqItem.is_cycle));
        Boolean addOwner="true".equals(datas.get(SeqItem.is_owner));
        String tableName=datas.get(SeqItem.table_name);
        String column=datas.get(SeqItem.column_name);
        String ment=datas.get(SeqItem.comment);
        String createSeqSql="CREATE SEQUENCE \""+schema+"\".\""+seqName+"\"";
        // Each option clause is added only when its value is non-blank, so the server default
        // applies to any option left empty.
        if(!StringUtils.isBlank(INCREMENT)){
            createSeqSql+="\n INCREMENT  "+INCREMENT;
        }
        if(!StringUtils.isBlank(MINVALUE)){
            createSeqSql+="\n MINVALUE  "+MINVALUE;
        }
        if(!StringUtils.isBlank(MAXVALUE)){
            createSeqSql+="\n MAXVALUE  "+MAXVALUE;
        }
        if(!StringUtils.isBlank(START)){
            createSeqSql+="\n START  "+START;
        }
        if(!StringUtils.isBlank(CACHE)){
            createSeqSql+="\n CACHE  "+CACHE;
        }
        if(CYCLE){
            createSeqSql+="\n CYCLE";
        }
        //使用Owned by 后在建表后还要将Nextval和序列联系起来
        if(!StringUtils.isBlank(tableName) && "true".equals(addOwner+"")){
            createSeqSql+="\n OWNED  BY "+"\""+schema+"\"."+tableName+"."+column;
            createSeqSql+=" ;\nALTER TABLE \""+schema+"\"."+tableName+"  ALTER COLUMN "+column+" SET DEFAULT NEXTVAL('\""+schema+"\".\""+seqName+"\"')";
        }
        // This terminator closes either the CREATE SEQUENCE or the trailing ALTER TABLE, so the
        // optional COMMENT always starts a new statement.
        createSeqSql+=";\n";
        if(!StringUtils.isBlank(ment)){
            // Single quotes in the comment are doubled to keep it inside the string literal, e.g.
            // it's becomes it''s.
            createSeqSql+="COMMENT ON SEQUENCE \""+schema+"\".\""+seqName+"\" IS '"+ment.replace("'","''")+"';";
        }
        return createSeqSql;
    }

    /**
     * oldData must hold non-null increment, start_value, last_value, min_value, max_value, cache
     * and is_cycle values, and data must hold a non-null comment, because these are compared with
     * equals. The result maps updateSQL to the ALTER and COMMENT text and selectSQL to the setval
     * query; either may be empty.
     */
    @Override
    public Map<String, String> getDesignSeqSql(Map<SeqItem, String> data, Map<SeqItem, String> oldData, String schemaName, String seqName) {
        //旧值
        String oldIncrease = oldData.get(SeqItem.increment);
        String oldStartVal=oldData.get(SeqItem.start_value);
        String oldLastVal=oldData.get(SeqItem.last_value);
        String oldMin=oldData.get(SeqItem.min_value);
        String oldMax=oldData.get(SeqItem.max_value);
        String oldCache=oldData.get(SeqItem.cache);
        // The old flag accepts t or true, while the new flag below goes through Boolean.valueOf,
        // so there only the text true, in any case, counts as set.
        Boolean oldCYCLE=oldData.get(SeqItem.is_cycle).equals("t") || oldData.get(SeqItem.is_cycle).equals("true");        String oldTableOwner=oldData.get(SeqItem.table_name);
        String oldColumnOwner=oldData.get(SeqItem.column_name);
        String oldMent=oldData.get(SeqItem.comment);

        //新值
        String INCREMENT=data.get(SeqItem.increment);
        String START=data.get(SeqItem.start_value);
        String LAST=data.get(SeqItem.last_value);
        String MINVALUE=data.get(SeqItem.min_value);
        String MAXVALUE=data.get(SeqItem.max_value);
        String CACHE=data.get(SeqItem.cache);
        Boolean CYCLE=Boolean.valueOf(data.get(SeqItem.is_cycle));
        Boolean addOwner=Boolean.valueOf(data.get(SeqItem.is_owner));
        String tableName=data.get(SeqItem.table_name);
        String column=data.get(SeqItem.column_name);
        String ment=data.get(SeqItem.comment);

        String sql1="",sql2="",sql3="";
        // flag1 marks a change of cycling. flag2 marks an ownership change and is raised only when
        // is_owner is set and either the table or the column differs from the old owner.
        boolean flag1=!CYCLE.equals(oldCYCLE);
        boolean flag2=addOwner && (!StringUtils.equals(oldTableOwner, tableName)||!StringUtils.equals(oldColumnOwner, column));
        // The ALTER SEQUENCE head is written only when at least one clause below will follow, so
        // sql1 stays empty when only the last value or the comment changed.
        if(!oldIncrease.equals(INCREMENT) || !oldMin.equals(MINVALUE) || !oldMax.equals(MAXVALUE) || !oldCache.equals(CACHE) ||
                !oldStartVal.equals(START)||flag1 || flag2){
            sql1+="ALTER SEQUENCE \""+schemaName+"\""+"."+"\""+seqName+"\"";
        }

        if(!oldIncrease.equals(INCREMENT)){
            sql1+="\n INCREMENT "+INCREMENT;
        }
        if(!oldMin.equals(MINVALUE)){
            sql1+="\n MINVALUE "+MINVALUE;
        }
        if(!oldMax.equals(MAXVALUE)){
            sql1+="\n MAXVALUE "+MAXVALUE;
        }
        if(!oldCache.equals(CACHE)){
            sql1+="\n CACHE "+CACHE;
        }
        if(!oldStartVal.equals(START)){
            sql1+="\n START "+START;
        }
        if(flag1){
            if(CYCLE){
                sql1+="\n CYCLE ";
            }else{
                sql1+="\n NO CYCLE";
            }
        }
        if(flag2){
            //为无时，执行脚本：owned by none
            if(StringUtils.isBlank(tableName)){
                sql1+="\n OWNED  BY NONE";
            }else{
                sql1+="\nOWNED  BY "+"\""+schemaName+"\".\""+tableName+"\""+".\""+column+"\"";
                //执行脚本：ALTER TABLE \:schema\.\:tablename\  ALTER COLUMN :colName SET DEFAULT NEXTVAL('\:schema\.\:seqname\');
                sql1+=" ;\nALTER TABLE \""+schemaName+"\".\""+tableName+"\""+"  ALTER COLUMN "+"\""+column+"\" SET DEFAULT NEXTVAL('\""+schemaName+"\".\""+seqName+"\"')";
            }
        }
        // The semicolon is added only when an ALTER was written, so an unchanged sequence produces
        // no empty statement.
        if(!StringUtils.isBlank(sql1)) sql1+=";";

        //执行脚本：SELECT setval('\:schema\.\:seqname\',last_number,false);
        if(!oldLastVal.equals(LAST)){
            sql3="\nSELECT setval('\""+schemaName+"\".\""+seqName+"\"'"+","+LAST+",false);";
        }
        //修改序列备注时才允许执行
        if(!ment.equals(oldMent)){
            sql2="\nCOMMENT ON SEQUENCE \""+schemaName+"\".\""+seqName+"\" IS "+"'"+ment.replace("'","''")+"';";
        }
        String sql=sql1+sql2;
        Map<String, String>map=new HashMap<>();
        map.put(SeqItem.updateSQL.name(),sql);

        //添加为序列设置当前值
        map.put(SeqItem.selectSQL.name(),sql3);
        return map;
    }

    @Override
    public String getDeleteSeqSql(String schema, String seqName) {
        //cascade同时删除依赖该序列的对象（如列默认值）
        String sql="DROP SEQUENCE "+"\""+schema+"\".\""+seqName+"\" cascade;";
        return sql;
    }

    @Override
    public String getRenameSeqSql(String schema, String oldName) {
        //%s 为新序列名占位符
        String sql="alter sequence"+"\""+schema+"\".\""+oldName+"\"" +" rename to \"%s\"";
        return sql;
    }

    public String getDescription(String seqName,String schemaName, Connection conn){
        String comment="";
        try {
            // Returns the empty string when the schema oid is not found, the query returns no row,
            // the stored comment is null or any step fails.
            String schemaOid = HHdbObjSqlUtil.getSchemaId(conn,schemaName,prefix);
            if (schemaOid != null) {
                String sql = "select obj_description(oid,'"+prefix+"_class') as comment from "+prefix+"_class c  where relname='%s'" +
                        "and relnamespace='%s'";
                // Quotes in the sequence name are doubled for the relname literal, and the schema
                // oid narrows the match to one namespace.
                Map<String, String> map1 = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, seqName.replaceAll("'", "''"), schemaOid));
                if (map1 != null && map1.size() > 0) {
                    comment = map1.get("comment");
                }
            }
        }catch (Exception e){
            LM.error(this.getClass(),e);
        }
        if(comment == null) return "";
        return comment;
    }

    public Map<String,String> getSeqTnameandCname(String schemaName, String seqName,Connection conn){
        Map<String, String> seqTnameandCname=new HashMap<>();
        try {
            //获取模式oid
            String schemaOid = HHdbObjSqlUtil.getSchemaId(conn,schemaName,prefix);
            //获取序列的oid
            Map<String,String> seqmap = SqlQueryUtil.selectOneStrMap(conn,String.format("select oid from "+prefix+"_class where relname='%s' and relnamespace='%s'",seqName.replaceAll("'","''"),schemaOid));
            //从依赖关系中查询该序列所属表的oid（refobjid）及列序号（refobjsubid）
            Map<String,String> map = SqlQueryUtil.selectOneStrMap(conn,String.format("select refobjid,refobjsubid from "+prefix+"_depend where objid='%s' and refobjsubid>0 ",seqmap.get("oid")));
            // Only the first dependency row with a positive column number is used.
            String refobjid=map.get("refobjid");
            String refobjsubid=map.get("refobjsubid");
            // The column name is resolved by matching the table's name and schema in
            // information_schema.columns and using refobjsubid as ordinal_position, e.g.
            // refobjsubid 2 picks the column with ordinal_position 2.
            String sql="select b.column_name,b.table_name from "+prefix+"_class a join "+prefix+"_namespace n on n.oid=a.relnamespace "
                    + "join information_schema.columns b on(a.relname=b.table_name and n.nspname=b.table_schema) where a.oid='%s' and b.ordinal_position='%s' ";
            // Without a dependency row the map stays empty, so callers read null table and column
            // names.
            if(refobjid != null && refobjsubid != null){
                seqTnameandCname= SqlQueryUtil.selectOneStrMap(conn,String.format(sql,refobjid,refobjsubid));
            }
        }catch (Exception e){
            LM.error(this.getClass(),e);
        }
        return seqTnameandCname;
    }

    /**
     * 获取表名集合
     */
    public Set<String> getTables(String schemaName,Connection conn){
        LinkedHashSet<String> tableNames = new LinkedHashSet<>();
        // Failures are logged and leave an empty set.
        try {
            HHdbSession session = new HHdbSession(conn, schemaName, prefix);
            tableNames = session.getSubObjNames(HHdbSessionEnum.table);
        }catch (Exception e){
            LM.error(this.getClass(),e);
        }
        return tableNames;
    }
    /**
     * 获取表内字段名集合
     */
    public List<String> getColumnList(String schemaName, String tableName,Connection conn){
        LinkedHashSet<String> columnNameList=new LinkedHashSet<>();
        // On failure an empty list is returned; column order follows the set returned by
        // HHdbTable.
        try{
            HHdbTable table=new HHdbTable(conn,schemaName,tableName,prefix);
            columnNameList = table.getColumnNameList();
        }catch (Exception e){
            LM.error(this.getClass(),e);
        }
        return new ArrayList<>(columnNameList);
    }

}
