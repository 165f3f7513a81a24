/*
 * Reuses the PostgreSQL object query unchanged, handing the parent the hh prefix constant;
 * getFullTypeList gives hhdb the same object kinds as pgsql.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.List;

public class HhObjQuery extends PgObjQuery {

    public HhObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord, HHdbPgsqlPrefixEnum.hh);
    }
}
