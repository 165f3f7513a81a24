/*
 * Builds one catalog query per requested object type for an OceanBase connection, mapping each
 * type to SQL that lists matching object names in one schema. The constructor reads the connection
 * URL once to fix whether the server runs in Oracle mode, and getSqlMap then chooses between
 * Oracle dictionary views and MySQL-style catalog tables for each type. Schema name and the three
 * keyword variants inherited from AbsObjQuery are escaped by escapeLiteral before being inlined
 * into string literals. Types with no query in the current mode are left out of the returned map.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对象查询
 */
public class OceanBaseObjQuery extends AbsObjQuery {

    /**
     * Set once from the URL in the constructor and never changed, so every map built by this
     * instance uses the same dialect.
     */
    private final boolean isOracle;

    public OceanBaseObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
        this.isOracle = DriverUtil.getOceanBaseMode(jdbcBean.getDbUrl()) == DBTypeEnum.oracle;
    }

    @Override
    public Map<TreeMrType, String> getSqlMap() {
        Map<TreeMrType, String> resMap = new HashMap<>();
        // These locals shadow the inherited fields, so every concatenation below inlines the
        // escaped copy rather than the raw value.
        String querySchemaName = escapeLiteral(this.querySchemaName);
        String keyWord = escapeLiteral(this.keyWord);
        String upKeyWord = escapeLiteral(this.upKeyWord);
        String lowerKeyWord = escapeLiteral(this.lowerKeyWord);

        // A HashMap keyed by type is returned, so a type listed twice yields a single entry and
        // the list order is not kept.
        for (TreeMrType treeMrType : getQueryTypeList()) {
            String sql;
            switch (treeMrType) {
                case TABLE:
                    if (isOracle) {
                        // The (+) markers make ALL_TAB_COMMENTS an outer join, so tables with no
                        // comment row still appear with a null COMMENTS; IOT_NAME IS NULL and
                        // NESTED = 'NO' drop index-organized overflow and nested tables.
                        sql = "SELECT SYS.ALL_ALL_TABLES.TABLE_NAME AS NAME, \n" +
                            "            SYS.ALL_TAB_COMMENTS.COMMENTS \n" +
                            "            FROM SYS.ALL_ALL_TABLES ,\n" +
                            "                 SYS.ALL_TAB_COMMENTS\n" +
                            "              WHERE SYS.ALL_ALL_TABLES.IOT_NAME IS NULL\n" +
                            "              AND SYS.ALL_ALL_TABLES.NESTED = 'NO'\n" +
                            "              AND SYS.ALL_TAB_COMMENTS.OWNER(+) = SYS.ALL_ALL_TABLES.OWNER\n" +
                            "              AND SYS.ALL_TAB_COMMENTS.TABLE_NAME(+) = SYS.ALL_ALL_TABLES.TABLE_NAME\n" +
                            "              AND SYS.ALL_ALL_TABLES.OWNER = '" + querySchemaName + "'\n";
                        // With ignoreCase the name must match any one of the original, upper-case
                        // or lower-case keyword, joined by OR inside parentheses so the OR does
                        // not escape the schema filter.
                        sql += ignoreCase ?
                            " AND (SYS.ALL_ALL_TABLES.TABLE_NAME like '" + keyWord + "' OR SYS.ALL_ALL_TABLES.TABLE_NAME like '" + upKeyWord + "' OR SYS.ALL_ALL_TABLES.TABLE_NAME like '" + lowerKeyWord + "')" :
                            " AND SYS.ALL_ALL_TABLES.TABLE_NAME LIKE '" + keyWord + "' ";
                        sql += "            ORDER BY SYS.ALL_ALL_TABLES.TABLE_NAME ";
                    } else {
                        // In MySQL mode only rows with table_type 'BASE TABLE' are kept, which
                        // leaves out views listed in the same catalog table.
                        sql = "select table_name as name from information_schema.TABLES where table_schema = '" + querySchemaName + "' and table_type = 'BASE TABLE'";
                        sql += ignoreCase ?
                            " AND (table_name like '" + keyWord + "' OR table_name like '" + upKeyWord + "' OR table_name like '" + lowerKeyWord + "')" :
                            " AND table_name LIKE '" + keyWord + "' ";
                        sql += " order by table_name";
                    }
                    break;
                case VIEW:
                    if (isOracle) {
                        sql = "SELECT SYS.ALL_VIEWS.VIEW_NAME as name FROM SYS.ALL_VIEWS  WHERE SYS.ALL_VIEWS.OWNER = '" + querySchemaName + "'";
                        sql += ignoreCase ?
                            " AND (SYS.ALL_VIEWS.VIEW_NAME like '" + keyWord + "' OR SYS.ALL_VIEWS.VIEW_NAME like '" + upKeyWord + "' OR SYS.ALL_VIEWS.VIEW_NAME like '" + lowerKeyWord + "')" :
                            " AND SYS.ALL_VIEWS.VIEW_NAME LIKE '" + keyWord + "' ";
                        sql += " ORDER BY SYS.ALL_VIEWS.OWNER,SYS.ALL_VIEWS.VIEW_NAME";
                    } else {
                        sql = "SELECT TABLE_NAME AS NAME  FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = '" + querySchemaName + "'";
                        sql += ignoreCase ?
                            " AND (table_name like '" + keyWord + "' OR table_name like '" + upKeyWord + "' OR table_name like '" + lowerKeyWord + "')" :
                            " AND table_name LIKE '" + keyWord + "' ";
                        sql += " ORDER BY TABLE_NAME";
                    }
                    break;
                case SEQUENCE:
                    if (isOracle) {
                        sql = "SELECT OBJECT_NAME AS NAME FROM  ALL_OBJECTS WHERE OWNER='" + querySchemaName + "' AND OBJECT_TYPE = 'SEQUENCE'";
                        sql += ignoreCase ?
                            " AND (OBJECT_NAME like '" + keyWord + "' OR OBJECT_NAME like '" + upKeyWord + "' OR OBJECT_NAME like '" + lowerKeyWord + "')" :
                            " AND OBJECT_NAME LIKE '" + keyWord + "' ";
                        sql += " ORDER BY OBJECT_NAME";
                    } else {
                        // MySQL mode has no sequence query, so continue skips the put and SEQUENCE
                        // is absent from the result.
                        continue;
                    }
                    break;
                case SYNONYM:
                    if (isOracle) {
                        sql = "SELECT OBJECT_NAME AS NAME FROM ALL_OBJECTS WHERE OWNER='" + querySchemaName + "'  AND OBJECT_TYPE='SYNONYM'";
                        sql += ignoreCase ?
                            " AND (OBJECT_NAME like '" + keyWord + "' OR OBJECT_NAME like '" + upKeyWord + "' OR OBJECT_NAME like '" + lowerKeyWord + "')" :
                            " AND OBJECT_NAME LIKE '" + keyWord + "' ";
                        sql += " ORDER BY OBJECT_NAME";
                    } else {
                        // Synonyms are read from internal OceanBase tables, joined on DATABASE_ID
                        // so the schema can be filtered by DATABASE_NAME.
                        sql = "SELECT S.SYNONYM_NAME AS NAME  FROM OCEANBASE.__ALL_SYNONYM S, OCEANBASE.__ALL_DATABASE D  WHERE S.DATABASE_ID = D.DATABASE_ID  AND D.DATABASE_NAME = '" + querySchemaName + "'";
                        sql += ignoreCase ?
                            " AND (S.SYNONYM_NAME like '" + keyWord + "' OR S.SYNONYM_NAME like '" + upKeyWord + "' OR S.SYNONYM_NAME like '" + lowerKeyWord + "')" :
                            " AND S.SYNONYM_NAME LIKE '" + keyWord + "' ";
                        sql += " ORDER BY S.SYNONYM_NAME";
                    }
                    break;
                default:
                    // Any type not handled above gets no entry; continue also skips the put below,
                    // which would otherwise see sql unassigned.
                    continue;
            }
            resMap.put(treeMrType, sql);
        }
        return resMap;
    }

    private static String escapeLiteral(String value) {
        // Doubles each single quote so the value stays inside its SQL literal, e.g. O'Hara becomes
        // O''Hara; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
