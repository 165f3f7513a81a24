package com.hh.frame.create_dbobj.sequenceMr;

/**
 * Keys shared by the sequence managers. selectSQL and updateSQL name entries of the result map
 * from getDesignSeqSql, not sequence properties.
 */
public enum SeqItem {
    sequence_name,//序列名称
    seqid,        //序列ID
    is_cycle,     //是否循环序列
    cache,        //缓存数量
    last_value,   //上一个序列号
    is_owner,     //是否设置所属表列
    start_value,  //起始值
    column_name,  //列名
    increment,    //序列增量
    table_name,   //表名
    min_value,    //最小值
    max_value,    //最大值
    comment,      //备注
    order,    //是否按顺序生成

    selectSQL,//设置当前值SQL
    updateSQL,//修改SQL
    type,
    is_cache
}
