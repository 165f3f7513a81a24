/*
 * Demonstrates the sequence generator for the hhdb type. It builds one settings map and a copy
 * that differs in increment and last value, then prints the create, design, delete and rename SQL.
 */
package com.hh.frame.create_dbobj.sequenceMr;

import com.hh.frame.common.base.DBTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能解释: 测试
 */
public class Test {

    public static void main(String[] args) {
        HHdbSeqMr hmr = new HHdbSeqMr(DBTypeEnum.hhdb);
        Map<SeqItem, String> m=new HashMap<>();
        m.put(SeqItem.increment, "1");
        m.put(SeqItem.start_value, "1");
        m.put(SeqItem.last_value, "1");
        m.put(SeqItem.min_value, "1");
        m.put(SeqItem.max_value, "122");
        m.put(SeqItem.cache, "1");
        m.put(SeqItem.is_cycle, "true");
        m.put(SeqItem.is_owner, "true");
        m.put(SeqItem.table_name, "t1");
        m.put(SeqItem.column_name, "id");
        m.put(SeqItem.comment,"测试序列");
        
        Map<SeqItem, String> m1= new HashMap<>();
        // m1 starts as a full copy of m, so the design comparison sees exactly two changes:
        // increment 1 to 2 and last value 1 to 2.
        m1.putAll(m);
        m1.put(SeqItem.increment, "2");
        m1.put(SeqItem.last_value, "2");
        String schema="public",seqName="test_create_seq";
        String createSQL=hmr.getAddSeqSql(m, schema, seqName);
        // New settings come first and old ones second, matching getDesignSeqSql's parameter order.
        Map<String,String> map=hmr.getDesignSeqSql(m1, m, schema, seqName);
        String updata=map.get(SeqItem.updateSQL.name());
        String select=map.get(SeqItem.selectSQL.name());
        System.out.println("新建SQL:\n"+createSQL);
        System.out.println("设计SQL中更新语句:\n"+updata);
        System.out.println("设计SQL中查询语句:\n"+select);
        System.out.println("删除SQL:\n"+hmr.getDeleteSeqSql(schema, seqName));
        System.out.println("重命名SQL:执行时需要传入新的序列名替换%s\n"+hmr.getRenameSeqSql(schema, seqName)+"\n用法示列：SqlExeUtil.executeUpdate(conn, renameSql, newSeqname)");
    }
}
