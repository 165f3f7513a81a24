/*
 * Builds MaxCompute queries on Information_Schema.tables that list the tables or views whose names
 * match the keyword. getSqlMap prepares one name filter and appends it to the query for each
 * supported type, which is TABLE or VIEW.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxComputeObjQuery extends AbsObjQuery{

    public MaxComputeObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
    }

    @Override
    public Map<TreeMrType, String> getSqlMap() {
        Map<TreeMrType, String> resMap = new HashMap<>();
        // Neither query filters by schema, so every matching table or view visible to the
        // connection is returned.
        String keyWord = escapeLiteral(this.keyWord);
        // The filter is built once and shared by both queries. With ignoreCase the three keyword
        // forms are ORed; otherwise keyWord alone is matched.
        String filter = ignoreCase ? " and (table_name like '" + keyWord + "' or table_name like '" + escapeLiteral(upKeyWord)
                + "' or table_name like '" + escapeLiteral(lowerKeyWord) + "')" : " and table_name like '" + keyWord + "'";
        for (TreeMrType treeMrType : getQueryTypeList()) {
            String sql;
            switch (treeMrType) {
                case TABLE:
                    // Any row whose type is not VIRTUAL_VIEW counts as a table; only this query
                    // also returns table_comment, as comments.
                    sql = "select table_name as name,table_comment as comments from Information_Schema.tables where table_type!='VIRTUAL_VIEW'" + filter;
                    break;
                case VIEW:
                    sql = "select table_name as name from Information_Schema.tables where table_type='VIRTUAL_VIEW'" + filter;
                    break;
                default:
                    continue;
            }
            resMap.put(treeMrType, sql);
        }
        return resMap;
    }

    /**
     * MaxCompute string literals escape a quote or a backslash with a backslash
     */
    private static String escapeLiteral(String value) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again, e.g. it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
