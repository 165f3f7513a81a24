/*
 * Produces, for a Kingbase connection, one catalog query for each requested object type, returning
 * the names of matching objects in the query schema as a single NAME column. getSqlMap escapes the
 * schema name and the three inherited keyword fields once. It then switches on each TreeMrType
 * from getQueryTypeList. Most cases resolve the schema to its OID with a subquery on
 * SYS_NAMESPACE, add a name filter and sort by name. Types without a case produce no map entry.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KingbaseObjQuery extends AbsObjQuery {
    public KingbaseObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
    }

    /**
     * Doubles single quotes only, e.g. a'b becomes a''b; backslashes are left as they are and null
     * is returned as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public Map<TreeMrType, String> getSqlMap() {
        Map<TreeMrType, String> resMap = new HashMap<>();
        // Shadowing the fields means no branch below can reach an unescaped value. The keyword is
        // still used as a LIKE pattern, so % and _ act as wildcards.
        String querySchemaName = quoteLiteral(this.querySchemaName);
        String keyWord = quoteLiteral(this.keyWord);
        String upKeyWord = quoteLiteral(this.upKeyWord);
        String lowerKeyWord = quoteLiteral(this.lowerKeyWord);
        for (TreeMrType treeMrType : getQueryTypeList()) {
            String sql;
            switch (treeMrType) {
                // RELKIND 'r' and 'p' both count as tables here. The schema subquery is compared
                // with '=', so it must yield at most one OID for the statement to run.
                case TABLE:
                    // 基表
                    sql = "SELECT C.RELNAME AS NAME" +
                            " FROM SYS_CLASS C" +
                            " LEFT JOIN SYS_DESCRIPTION D ON C.OID = D.OBJOID AND D.OBJSUBID = 0 " +
                            " WHERE C.RELNAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "') AND C.RELKIND IN ('r','p')";
                    // With ignoreCase the three keyword forms are ORed inside parentheses, so the
                    // OR cannot escape the preceding AND conditions; otherwise keyWord alone is
                    // matched.
                    sql += (ignoreCase ?
                                    " AND (C.RELNAME like '" + keyWord + "' OR C.RELNAME like '" + upKeyWord + "' OR C.RELNAME like '" + lowerKeyWord + "')"
                                    : " AND C.RELNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY C.RELNAME";
                    break;
                case VIEW:
                    // 视图
                    sql = "SELECT C.RELNAME AS NAME" +
                            " FROM SYS_CLASS C" +
                            " WHERE C.RELNAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "')";
                    sql += (ignoreCase ?
                                    " AND (C.RELNAME like '" + keyWord + "' OR C.RELNAME like '" + upKeyWord + "' OR C.RELNAME like '" + lowerKeyWord + "')"
                                    : " AND C.RELNAME LIKE '" + keyWord + "'");
                    // Here the RELKIND test is appended after the name filter instead of before
                    // it. Since all conditions are joined by AND, the position does not change the
                    // rows returned.
                    sql += " AND C.RELKIND = 'v' ORDER BY C.RELNAME";
                    break;
                // Functions and procedures share SYS_PROC and differ only by PROTYPE 'f' or 'p'.
                // The LANNAME test drops routines whose language is INTERNAL or C.
                case FUNCTION:
                    // 函数
                    sql = "SELECT P.PRONAME AS NAME" +
                            " FROM SYS_PROC P" +
                            " LEFT JOIN SYS_LANGUAGE LNG ON LNG.OID=P.PROLANG " +
                            " WHERE LNG.LANNAME NOT IN ('INTERNAL','C') AND P.PRONAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "') AND P.PROTYPE = 'f'";
                    sql += (ignoreCase ?
                                    " AND (P.PRONAME like '" + keyWord + "' OR P.PRONAME like '" + upKeyWord + "' OR P.PRONAME like '" + lowerKeyWord + "')"
                                    : " AND P.PRONAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY P.PRONAME";
                    break;
                case PROCEDURE:
                    // 存储过程
                    sql = "SELECT P.PRONAME AS NAME" +
                            " FROM SYS_PROC P" +
                            " LEFT JOIN SYS_LANGUAGE LNG ON LNG.OID=P.PROLANG " +
                            " WHERE LNG.LANNAME NOT IN ('INTERNAL','C') AND P.PRONAMESPACE = (SELECT OID " +
                            " FROM SYS_NAMESPACE" +
                            " WHERE NSPNAME='" + querySchemaName + "') AND P.PROTYPE = 'p'";
                    sql += (ignoreCase ?
                                    " AND (P.PRONAME like '" + keyWord + "' OR P.PRONAME like '" + upKeyWord + "' OR P.PRONAME like '" + lowerKeyWord + "')"
                                    : " AND P.PRONAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY P.PRONAME";
                    break;
                case SEQUENCE:
                    // 序列
                    sql = "SELECT C.RELNAME AS NAME" +
                            " FROM SYS_CLASS C" +
                            " WHERE C.RELNAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "') AND C.RELKIND = 'S' ";
                    sql += (ignoreCase ?
                                    " AND (C.RELNAME like '" + keyWord + "' OR C.RELNAME like '" + upKeyWord + "' OR C.RELNAME like '" + lowerKeyWord + "')"
                                    : " AND C.RELNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY C.RELNAME";
                    break;
                // SYS_TRIGGERS is filtered by SCHEMANAME directly rather than through a namespace
                // OID. ISINTERNAL = false leaves out triggers flagged as internal.
                case TRIGGER:
                    // 触发器
                    sql = "SELECT TGNAME AS NAME" +
                            " FROM SYS_TRIGGERS" +
                            " WHERE SCHEMANAME = '" + querySchemaName + "' AND ISINTERNAL = false";
                    sql += (ignoreCase ?
                                    " AND (TGNAME like '" + keyWord + "' OR TGNAME like '" + upKeyWord + "' OR TGNAME like '" + lowerKeyWord + "')"
                                    : " AND TGNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY TGNAME";
                    break;
                // Two sources are merged. The first half finds composite types by joining SYS_TYPE
                // to SYS_CLASS, where TYPTYPE and RELKIND are both 'c'. The second half takes the
                // types whose TYPTYPE is in the listed set.
                case TYPE:
                    // 类型
                    sql = "SELECT T.TYPNAME AS NAME" +
                            " FROM SYS_TYPE T, SYS_CLASS C" +
                            " WHERE T.TYPNAMESPACE =(SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "')" +
                            " AND T.TYPRELID = C.OID AND T.TYPTYPE = 'c' AND C.RELKIND = 'c' ";
                    sql += (ignoreCase ?
                                    " AND (T.TYPNAME like '" + keyWord + "' OR T.TYPNAME like '" + upKeyWord + "' OR T.TYPNAME like '" + lowerKeyWord + "')"
                                    : " AND T.TYPNAME LIKE '" + keyWord + "'");

                    // The schema subquery and the keyword filter are repeated for alias D, because
                    // each half of the UNION needs its own WHERE clause. UNION also removes any
                    // name that appears in both halves.
                    sql += " UNION" +
                            " SELECT D.TYPNAME AS NAME" +
                            " FROM SYS_TYPE D" +
                            " WHERE D.TYPNAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "') " +
                            "AND D.TYPTYPE IN ('d','n','v','e','r','p')";
                    sql += (ignoreCase ?
                                    " AND (D.TYPNAME like '" + keyWord + "' OR D.TYPNAME like '" + upKeyWord + "' OR D.TYPNAME like '" + lowerKeyWord + "')"
                                    : " AND D.TYPNAME LIKE '" + keyWord + "'");
                    break;
                // Every package in the schema is listed, whether or not it has body source.
                case PACKAGE:
                    // 包
                    sql = "SELECT PKGNAME AS NAME " +
                            "FROM SYS_PACKAGE WHERE PKGNAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "') ";
                    sql += (ignoreCase ?
                                    " AND (PKGNAME like '" + keyWord + "' OR PKGNAME like '" + upKeyWord + "' OR PKGNAME like '" + lowerKeyWord + "')"
                                    : " AND PKGNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY PKGNAME";
                    break;
                // RELKIND 'm' picks materialized views out of the same SYS_CLASS catalog that
                // holds tables, views and sequences.
                case M_VIEW:
                    // 物化视图
                    sql = "SELECT C.RELNAME AS NAME" +
                            " FROM SYS_CLASS C" +
                            " WHERE C.RELNAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "') AND C.RELKIND = 'm' ";
                    sql += (ignoreCase ?
                                    " AND (C.RELNAME like '" + keyWord + "' OR C.RELNAME like '" + upKeyWord + "' OR C.RELNAME like '" + lowerKeyWord + "')"
                                    : " AND C.RELNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY C.RELNAME";
                    break;
                // Synonyms are matched by namespace OID, like packages, and sorted by SYNNAME.
                case SYNONYM:
                    // 同义词
                    sql = "SELECT SYNNAME AS NAME " +
                            "FROM SYS_SYNONYM WHERE SYNNAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "') ";
                    sql += (ignoreCase ?
                                    " AND (SYNNAME like '" + keyWord + "' OR SYNNAME like '" + upKeyWord + "' OR SYNNAME like '" + lowerKeyWord + "')"
                                    : " AND SYNNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY SYNNAME";
                    break;
                // This is the PACKAGE query plus PKGBODYSRC IS NOT NULL, so only packages with
                // stored body source are returned. A package without a body appears under PACKAGE
                // but not here.
                case PACKAGE_BODY:
                    sql = "SELECT PKGNAME AS NAME " +
                            "FROM SYS_PACKAGE WHERE PKGNAMESPACE = (SELECT OID FROM SYS_NAMESPACE WHERE NSPNAME='" + querySchemaName + "') " +
                            "AND PKGBODYSRC IS NOT NULL";
                    sql += (ignoreCase ?
                                    " AND (PKGNAME like '" + keyWord + "' OR PKGNAME like '" + upKeyWord + "' OR PKGNAME like '" + lowerKeyWord + "')"
                                    : " AND PKGNAME LIKE '" + keyWord + "'");
                    sql += " ORDER BY PKGNAME";
                    break;
                // Types with no case here, such as INDEX or JOB, are skipped and get no key in the
                // map.
                default:
                    continue;
            }
            resMap.put(treeMrType, sql);
        }
        return resMap;
    }
}
