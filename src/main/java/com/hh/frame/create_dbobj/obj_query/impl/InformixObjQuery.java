/*
 * Builds, for an Informix connection, one catalog query for each requested object type. Each query
 * lists the names of objects that are owned by the query schema and match the keyword, in a single
 * column aliased NAME. getSqlMap escapes the schema name and the three inherited keyword fields
 * once. It then walks getQueryTypeList and maps each TreeMrType that has a case to its SQL string.
 * Types without a case get no entry. Nothing is executed here.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformixObjQuery extends AbsObjQuery {
    public InformixObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Brien
     * becomes O''Brien; backslashes pass through unchanged and null is returned as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public Map<TreeMrType, String> getSqlMap() {
        Map<TreeMrType, String> resMap = new HashMap<>();
        // These locals shadow the inherited fields, so every literal below uses the escaped form.
        // The keyword still goes in as a LIKE pattern, so any % or _ in it keeps its wildcard
        // meaning.
        String querySchemaName = quoteLiteral(this.querySchemaName);
        String keyWord = quoteLiteral(this.keyWord);
        String upKeyWord = quoteLiteral(this.upKeyWord);
        String lowerKeyWord = quoteLiteral(this.lowerKeyWord);
        // Queries are built in list order. A type listed twice yields the same string, and
        // HashMap.put keeps one entry per type.
        for (TreeMrType treeMrType : getQueryTypeList()) {
            String sql;
            switch (treeMrType) {
                // TABTYPE 'T' selects tables. TABID > 99 leaves out the system catalog tables,
                // which Informix numbers below 100.
                case TABLE:
                    // 基表
                    sql = "SELECT TABNAME AS NAME FROM SYSTABLES" +
                            " WHERE TABTYPE='T' AND OWNER = '" + querySchemaName + "' AND TABID > 99";
                    // With ignoreCase the name may match any of keyWord, upKeyWord or
                    // lowerKeyWord, joined by OR; otherwise only keyWord is tried.
                    sql += (ignoreCase ?
                                    " AND (TABNAME like '" + keyWord + "' OR TABNAME like '" + upKeyWord + "' OR TABNAME like '" + lowerKeyWord + "')"
                                    : " AND TABNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY TABID";
                    break;
                case VIEW:
                    // 视图
                    sql = "SELECT TABNAME AS NAME FROM SYSTABLES" +
                            " WHERE TABTYPE='V' AND OWNER = '" + querySchemaName + "' AND TABID > 99";
                    sql += (ignoreCase ?
                                    " AND (TABNAME like '" + keyWord + "' OR TABNAME like '" + upKeyWord + "' OR TABNAME like '" + lowerKeyWord + "')"
                                    : " AND TABNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY TABID ";
                    break;
                // Functions and procedures both come from SYSPROCEDURES; ISPROC 'f' here versus
                // 't' in the PROCEDURE case is the only difference between the two queries.
                case FUNCTION:
                    // 函数
                    sql = "SELECT PROCNAME AS NAME FROM SYSPROCEDURES " +
                            "WHERE ISPROC='f' AND OWNER = '" + querySchemaName + "' AND MODE NOT IN ('o','d') ";
                    sql += (ignoreCase ?
                                    " AND (PROCNAME like '" + keyWord + "' OR PROCNAME like '" + upKeyWord + "' OR PROCNAME like '" + lowerKeyWord + "')"
                                    : " AND PROCNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY PROCID ";
                    break;
                case PROCEDURE:
                    // 存储过程
                    sql = "SELECT PROCNAME AS NAME FROM SYSPROCEDURES " +
                            "WHERE ISPROC='t' AND OWNER = '" + querySchemaName + "' AND MODE NOT IN ('o','d') ";
                    sql += (ignoreCase ?
                                    " AND (PROCNAME like '" + keyWord + "' OR PROCNAME like '" + upKeyWord + "' OR PROCNAME like '" + lowerKeyWord + "')"
                                    : " AND PROCNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY PROCID ";
                    break;
                // Sequences are kept in SYSTABLES as well and are told apart from tables and views
                // only by TABTYPE 'Q'.
                case SEQUENCE:
                    // 序列
                    sql = "SELECT TABNAME AS NAME FROM SYSTABLES " +
                            "WHERE TABTYPE='Q' AND OWNER = '" + querySchemaName + "' AND TABID > 99";
                    sql += (ignoreCase ?
                                    " AND (TABNAME like '" + keyWord + "' OR TABNAME like '" + upKeyWord + "' OR TABNAME like '" + lowerKeyWord + "')"
                                    : " AND TABNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY TABID ";
                    break;
                // SYSTRIGGERS is filtered by owner and name only, with no TABID bound, and rows
                // are sorted by TRIGID.
                case TRIGGER:
                    // 触发器
                    sql = "SELECT TRIGNAME AS NAME FROM SYSTRIGGERS" +
                            " WHERE OWNER = '" + querySchemaName + "'";
                    sql += (ignoreCase ?
                                    " AND (TRIGNAME like '" + keyWord + "' OR TRIGNAME like '" + upKeyWord + "' OR TRIGNAME like '" + lowerKeyWord + "')"
                                    : " AND TRIGNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY TRIGID ";
                    break;
                case TYPE:
                    // 类型
                    sql = "SELECT NAME AS NAME FROM SYSXTDTYPES WHERE OWNER = '" + querySchemaName + "' AND EXTENDED_ID > 26 AND MODE NOT IN ('C')";
                    sql += (ignoreCase ?
                                    " AND (NAME like '" + keyWord + "' OR NAME like '" + upKeyWord + "' OR NAME like '" + lowerKeyWord + "')"
                                    : " AND NAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY EXTENDED_ID ";
                    break;
                // TABTYPE 'P' and 'S' both count as synonyms here, so both kinds appear together
                // in one list sorted by TABID.
                case SYNONYM:
                    // 同义词
                    sql = "SELECT TABNAME AS NAME FROM SYSTABLES WHERE TABTYPE IN('P','S') AND OWNER = '" + querySchemaName + "' AND TABID > 99";
                    sql += (ignoreCase ?
                                    " AND (TABNAME like '" + keyWord + "' OR TABNAME like '" + upKeyWord + "' OR TABNAME like '" + lowerKeyWord + "')"
                                    : " AND TABNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY TABID";
                    break;
                // Types with no case here, such as PACKAGE, skip the put, so the returned map can
                // hold fewer keys than the requested list.
                default:
                    continue;
            }
            resMap.put(treeMrType, sql);
        }
        return resMap;
    }
}
