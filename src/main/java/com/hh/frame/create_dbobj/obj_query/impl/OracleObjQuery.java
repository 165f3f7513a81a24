/*
 * Builds one Oracle data-dictionary query per requested object type, returning a map from type to
 * SQL that lists matching objects in one schema. A flag chosen before the call switches most
 * queries between the DBA_ and ALL_ dictionary views. Name filters come mostly from
 * CreateDbObjUtil.getLikeStr, while the job queries inline escaped keyword variants directly.
 * Requesting FUNCTION or PROCEDURE also adds a second entry for the matching subprograms inside
 * packages.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.CreateDbObjUtil;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * oracle  对象查询
 */
public class OracleObjQuery extends AbsObjQuery {
    /**
     * Chooses the DBA_ view prefix instead of ALL_ for every query that reads it; starts false.
     */
    private boolean isDbaQuery = false;


    public OracleObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
    }


    /**
     * One-way switch with no way back to ALL_; it must run before getSqlMap, since the prefix is
     * read while the SQL strings are built.
     */
    public void setDbaQuery() {
        isDbaQuery = true;
    }


    @Override
    public Map<TreeMrType, String> getSqlMap() {
        Map<TreeMrType, String> resMap = new HashMap<>();
        // Values inlined into string literals are escaped here once; keyWord goes to getLikeStr,
        // which escapes it itself.
        String querySchemaName = this.querySchemaName.replace("'", "''");
        // jobKeyWord and the two case variants are only used by the JOB branch, which inlines them
        // into literals itself instead of going through getLikeStr.
        String jobKeyWord = this.keyWord.replace("'", "''");
        String upKeyWord = this.upKeyWord.replace("'", "''");
        String lowerKeyWord = this.lowerKeyWord.replace("'", "''");
        // A HashMap keyed by type is returned, so duplicate types in the list collapse to one
        // entry.
        for (TreeMrType treeMrType : getQueryTypeList()) {
            String sql;
            switch (treeMrType) {
                case TABLE:
                    // Excludes overflow segments of index-organized tables, nested tables,
                    // secondary tables and tables backing a materialized view (NOT EXISTS on
                    // MVIEWS), while the (+) outer join keeps tables that have no comment row.
                    sql =
                        "SELECT T.TABLE_NAME as name,TC.COMMENTS " +
                            "FROM SYS." + (isDbaQuery ? "DBA" : "ALL") + "_ALL_TABLES T,\n" +
                            "     SYS." + (isDbaQuery ? "DBA" : "ALL") + "_TAB_COMMENTS TC\n" +
                            "WHERE T.IOT_NAME IS NULL " + CreateDbObjUtil.getLikeStr(ignoreCase, "T.TABLE_NAME", keyWord, false) +
                            "  AND T.NESTED = 'NO'\n" +
                            "  AND T.SECONDARY = 'N'\n" +
                            "  AND NOT EXISTS(SELECT 1 FROM SYS." + (isDbaQuery ? "DBA" : "ALL") + "_MVIEWS MV WHERE MV.OWNER = T.OWNER AND MV.MVIEW_NAME = T.TABLE_NAME)\n" +
                            "  AND TC.OWNER(+) = T.OWNER\n" +
                            "  AND TC.TABLE_NAME(+) = T.TABLE_NAME\n" +
                            "  AND T.OWNER = '" + querySchemaName + "'\n" +
                            "ORDER BY T.TABLE_NAME ";
                    break;
                case VIEW:
                    sql = "SELECT V.VIEW_NAME AS NAME FROM SYS." + (isDbaQuery ? "DBA" : "ALL") + "_VIEWS V WHERE V.OWNER = '" + querySchemaName + "'\n" +
                        CreateDbObjUtil.getLikeStr(ignoreCase, "V.VIEW_NAME", keyWord, false) +
                        " ORDER BY V.OWNER,V.VIEW_NAME";
                    break;
                case M_VIEW:
                    sql = "SELECT MV.MVIEW_NAME as name FROM " + (isDbaQuery ? "DBA" : "ALL") + "_MVIEWS MV WHERE MV.OWNER = '" + querySchemaName + "'\n" +
                        CreateDbObjUtil.getLikeStr(ignoreCase, "MV.MVIEW_NAME", keyWord, false) +
                        "ORDER BY MV.MVIEW_NAME";
                    break;
                case M_VIEW_LOG:
                    sql = "SELECT master AS NAME,LOG_TABLE as MLOG_NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_MVIEW_LOGS WHERE LOG_OWNER = '" + querySchemaName + "'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "LOG_TABLE", keyWord, false)
                        + "ORDER BY LOG_TABLE";
                    break;
                case FUNCTION:
                    // Objects whose id appears as PURGE_OBJECT in RECYCLEBIN are filtered out so
                    // dropped functions are not listed.
                    sql = "SELECT o.object_id table_name, O.OBJECT_NAME as name,STATUS FROM SYS." + (isDbaQuery ? "DBA" : "ALL") + "_OBJECTS O WHERE O.OBJECT_TYPE = 'FUNCTION'\n" +
                        "AND O.OWNER = '" + querySchemaName + "'\n" + CreateDbObjUtil.getLikeStr(ignoreCase, "O.OBJECT_NAME", keyWord, false) +
                        "AND O.OBJECT_ID NOT IN (SELECT PURGE_OBJECT FROM RECYCLEBIN)\n" +
                        "ORDER BY O.OBJECT_NAME  ";
                    //特殊处理
                    resMap.put(TreeMrType.PACKAGE_FUNCTION, "SELECT P.PROCEDURE_NAME AS name,\n" +
                        "    P.OBJECT_NAME  AS package_name, P.OBJECT_NAME table_name\n" +
                        "FROM ALL_PROCEDURES P\n" +
                        "         LEFT OUTER JOIN ALL_ARGUMENTS A ON A.OWNER = P.OWNER\n" +
                        "    AND A.PACKAGE_NAME = P.OBJECT_NAME\n" +
                        "    AND A.OBJECT_NAME = P.PROCEDURE_NAME\n" +
                        "    AND A.ARGUMENT_NAME IS NULL\n" +
                        "    AND A.DATA_LEVEL = 0\n" +
                        "WHERE A.DATA_TYPE IS NOT NULL\n" +
                        "  AND P.OWNER = '" + querySchemaName + "'\n" + CreateDbObjUtil.getLikeStr(ignoreCase, "P.PROCEDURE_NAME", keyWord, false) +
                        "  AND P.PROCEDURE_NAME IS NOT NULL\n" +
                        "ORDER BY P.PROCEDURE_NAME"
                    );
                    break;
                case PROCEDURE:
                    sql = "SELECT o.object_id table_name, O.OBJECT_NAME as name,STATUS FROM SYS." + (isDbaQuery ? "DBA" : "ALL") + "_OBJECTS O WHERE O.OBJECT_TYPE = 'PROCEDURE'\n" +
                        "AND O.OWNER = '" + querySchemaName + "'\n" + CreateDbObjUtil.getLikeStr(ignoreCase, "O.OBJECT_NAME", keyWord, false) +
                        "AND O.OBJECT_ID NOT IN (SELECT PURGE_OBJECT FROM RECYCLEBIN)\n" +
                        "ORDER BY O.OBJECT_NAME  ";
                    //特殊处理
                    resMap.put(TreeMrType.PACKAGE_PROCEDURE,
                        "SELECT P.PROCEDURE_NAME as name,P.OBJECT_NAME AS package_name, P.OBJECT_NAME table_name\n" +
                            "FROM ALL_PROCEDURES P LEFT OUTER JOIN   ALL_ARGUMENTS A\n" +
                            "ON A.OWNER = P.OWNER\n" +
                            "    AND A.PACKAGE_NAME = P.OBJECT_NAME\n" +
                            "    AND A.OBJECT_NAME = P.PROCEDURE_NAME\n" +
                            "    AND A.ARGUMENT_NAME IS NULL\n" +
                            "    AND A.DATA_LEVEL = 0\n" +
                            "WHERE P.OWNER = '" + querySchemaName + "'\n  AND A.DATA_TYPE IS NULL\n" +
                            CreateDbObjUtil.getLikeStr(ignoreCase, "P.PROCEDURE_NAME", keyWord, false) +
                            "  AND PROCEDURE_NAME IS NOT NULL\n" +
                            "ORDER BY P.PROCEDURE_NAME"
                    );
                    break;
                case SEQUENCE:
                    sql = "SELECT SEQUENCE_NAME AS name FROM SYS." + (isDbaQuery ? "DBA" : "ALL") + "_SEQUENCES WHERE SEQUENCE_OWNER = '" + querySchemaName + "'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "SEQUENCE_NAME", keyWord, false)
                        + "ORDER BY SEQUENCE_NAME ";
                    break;
                case TYPE:
                    sql = "SELECT T.TYPE_NAME name FROM SYS." + (isDbaQuery ? "DBA" : "ALL") + "_TYPES T WHERE T.OWNER = '" + querySchemaName + "'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "T.TYPE_NAME", keyWord, false)
                        + "ORDER BY T.TYPE_NAME";
                    break;
                case TRIGGER:
                    sql = "SELECT AT.TRIGGER_NAME AS name FROM SYS." + (isDbaQuery ? "DBA" : "ALL") + "_TRIGGERS AT WHERE AT.OWNER = '" + querySchemaName + "'\n" +
                        CreateDbObjUtil.getLikeStr(ignoreCase, "AT.TRIGGER_NAME", keyWord, false) +
                        "ORDER BY AT.TABLE_NAME ";
                    break;
                case PACKAGE:
                    sql =
                        "SELECT OBJECT_NAME name," +
                            "STATUS FROM " + (isDbaQuery ? "DBA" : "ALL") + "_OBJECTS WHERE OBJECT_TYPE = 'PACKAGE'\n" +
                            " AND OWNER = '" + querySchemaName + "'\n" +
                            CreateDbObjUtil.getLikeStr(ignoreCase, "OBJECT_NAME", keyWord, false) +
                            " ORDER BY created";
                    break;
                case PACKAGE_BODY:
                    // No ORDER BY is added, so package bodies come back in whatever order the
                    // database returns them.
                    sql = "SELECT OBJECT_NAME AS NAME,STATUS FROM " + (isDbaQuery ? "DBA" : "ALL") + "_OBJECTS WHERE OWNER ='" + querySchemaName + "'\n" +
                        CreateDbObjUtil.getLikeStr(ignoreCase, "OBJECT_NAME", keyWord, false) +
                        " AND OBJECT_TYPE='PACKAGE BODY'";
                    break;
                case JOB:
                    // Major version 19 lists only scheduler jobs; for any other version the
                    // DBMS_JOB view is queried first, e.g. version 9 gives only ALL_JOBS while 11
                    // or 21 also append the scheduler jobs by UNION ALL.
                    if (version.getBigVer() == 19) {
                        sql = "SELECT JOB_NAME AS NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_SCHEDULER_JOBS WHERE OWNER='" + querySchemaName + "'\n";
                        sql += ignoreCase ?
                            "AND (JOB_NAME LIKE '" + jobKeyWord + "' OR JOB_NAME LIKE '" + upKeyWord + "' OR JOB_NAME LIKE '" + lowerKeyWord + "')\n" :
                            " AND JOB_NAME LIKE '" + jobKeyWord + "'\n";
                        sql += " ORDER BY JOB_NAME";

                    } else {
                        // JOB is numeric in the DBMS_JOB view, so it is cast to VARCHAR to line up
                        // with the JOB_NAME column it may be unioned with.
                        sql = "SELECT CAST(JOB AS VARCHAR(100)) AS NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_JOBS WHERE SCHEMA_USER='" + querySchemaName + "'\n";
                        sql += ignoreCase ?
                            "AND (JOB LIKE '" + jobKeyWord + "' OR job LIKE '" + upKeyWord + "' OR JOB LIKE '" + lowerKeyWord + "')\n" :
                            " AND JOB LIKE '" + jobKeyWord + "'\n";
                        if (version.getBigVer() > 9) {
                            sql += " UNION ALL SELECT JOB_NAME AS NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_SCHEDULER_JOBS WHERE OWNER = '" + querySchemaName + "'\n";
                            sql += ignoreCase ?
                                " AND (JOB_NAME LIKE '" + jobKeyWord + "' OR JOB_NAME LIKE '" + upKeyWord + "' OR JOB_NAME LIKE '" + lowerKeyWord + "')\n" :
                                " AND JOB_NAME LIKE '" + jobKeyWord + "'\n";
                        }
                    }
                    break;
                case TYPE_BODY:
                    sql = "SELECT OBJECT_NAME AS NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_OBJECTS WHERE OWNER = '" + querySchemaName + "'\n AND OBJECT_TYPE = 'TYPE BODY'\n "
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "OBJECT_NAME", keyWord, false)
                        + " ORDER BY OBJECT_NAME";
                    break;
                case DBLINK:
                    // The name is returned as OWNER.DB_LINK, while the keyword filter and ordering
                    // use DB_LINK alone.
                    sql = "SELECT OWNER || '.' || DB_LINK AS NAME  FROM " + (isDbaQuery ? "DBA" : "ALL") + "_DB_LINKS WHERE OWNER='" + querySchemaName + "'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "DB_LINK", keyWord, false)
                        + " ORDER BY DB_LINK";
                    break;
                case SYNONYM:
                    sql = "SELECT OBJECT_NAME AS NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_OBJECTS WHERE OWNER = '" + querySchemaName + "'\n AND OBJECT_TYPE = 'SYNONYM'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "OBJECT_NAME", keyWord, false)
                        + " ORDER BY OBJECT_NAME";
                    break;
                case PRIMARY_KEY:
                    // The four constraint cases differ only in CONSTRAINT_TYPE: P primary, U
                    // unique, R foreign (referential), C check; each also returns the owning table
                    // name.
                    sql = "SELECT AC.CONSTRAINT_NAME AS NAME, TABLE_NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_CONSTRAINTS AC WHERE AC.OWNER = '" + querySchemaName + "'\n AND AC.CONSTRAINT_TYPE = 'P'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "CONSTRAINT_NAME", keyWord, false)
                        + " ORDER BY CONSTRAINT_NAME";
                    break;
                case UNIQUE_KEY:
                    sql = "SELECT AC.CONSTRAINT_NAME AS NAME, TABLE_NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_CONSTRAINTS AC WHERE AC.OWNER = '" + querySchemaName + "'\n AND AC.CONSTRAINT_TYPE = 'U'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "CONSTRAINT_NAME", keyWord, false)
                        + " ORDER BY CONSTRAINT_NAME";
                    break;
                case FOREIGN_KEY:
                    sql = "SELECT AC.CONSTRAINT_NAME AS NAME, TABLE_NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_CONSTRAINTS AC WHERE AC.OWNER = '" + querySchemaName + "'\n AND AC.CONSTRAINT_TYPE = 'R'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "CONSTRAINT_NAME", keyWord, false)
                        + " ORDER BY CONSTRAINT_NAME";
                    break;
                case CHECK_KEY:
                    sql = "SELECT AC.CONSTRAINT_NAME AS NAME, TABLE_NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_CONSTRAINTS AC WHERE AC.OWNER = '" + querySchemaName + "'\n AND AC.CONSTRAINT_TYPE = 'C'\n"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "CONSTRAINT_NAME", keyWord, false)
                        + " ORDER BY CONSTRAINT_NAME";
                    break;
                case INDEX:
                    sql = "SELECT INDEX_NAME AS NAME, TABLE_NAME FROM " + (isDbaQuery ? "DBA" : "ALL") + "_INDEXES WHERE OWNER = '" + querySchemaName + "'"
                        + CreateDbObjUtil.getLikeStr(ignoreCase, "INDEX_NAME", keyWord, false)
                        + " ORDER BY INDEX_NAME";
                    break;
                default:
                    // Types without a case get no entry; continue skips the put below, where sql
                    // would otherwise be unassigned.
                    continue;
            }
            resMap.put(treeMrType, sql);
        }
        return resMap;
    }
}
