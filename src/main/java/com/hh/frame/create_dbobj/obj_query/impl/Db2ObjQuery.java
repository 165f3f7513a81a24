/*
 * Builds one DB2 catalog query per requested object kind over the SYSCAT views, each listing the
 * names in one schema that match the keyword. The inherited schema and keyword fields are
 * quote-escaped once. Each case then appends a fixed SELECT, a keyword LIKE filter and an ORDER
 * BY. The result map pairs each handled kind with its SQL, and kinds with no case are left out of
 * the map.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db2ObjQuery extends AbsObjQuery {
    public Db2ObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
    }

    @Override
    public Map<TreeMrType, String> getSqlMap() {
        // A HashMap keeps no order, so iterating the result does not follow the order of the
        // requested type list.
        Map<TreeMrType, String> resMap = new HashMap<>();
        // These locals shadow the inherited fields, so every string below uses the escaped values
        // while the fields keep their raw text.
        String querySchemaName = escapeLiteral(this.querySchemaName);
        String keyWord = escapeLiteral(this.keyWord);
        String upKeyWord = escapeLiteral(this.upKeyWord);
        String lowerKeyWord = escapeLiteral(this.lowerKeyWord);
        for(TreeMrType treeMrType : this.getQueryTypeList() ) {
            String sql = "";
            switch (treeMrType){
                case TABLE: {
                    // Every query aliases its object name column to name, so each SQL in the map
                    // yields the same column label; several kinds also return a second column
                    // aliased table_name.
                    sql = "SELECT TABNAME AS name FROM SYSCAT.TABLES WHERE TYPE in('T','U')";
                    // With ignoreCase, the three keyword fields are ORed; otherwise only keyWord
                    // is tested. The patterns are used as given, with no wildcard added here.
                    sql += ignoreCase ? " AND (TABNAME like '"+ keyWord + "' OR TABNAME like '" + upKeyWord + "' OR TABNAME like '"+ lowerKeyWord +"')" :
                            " AND TABNAME LIKE '"+ keyWord +"'";
                    // Here the schema test follows the keyword filter instead of preceding it; all
                    // terms are ANDed, so the order does not change the rows.
                    sql += " AND TABSCHEMA= '"+ querySchemaName + "' ORDER BY TABNAME";
                    break;
                }
                case VIEW: {
                    sql = "SELECT viewname AS name FROM SYSCAT.views WHERE viewschema= '"+ querySchemaName +"'";
                    sql += ignoreCase ? " AND (viewname like '"+keyWord+"' OR viewname like '"+upKeyWord+"' OR viewname like '"+lowerKeyWord+"')" :
                            " AND viewname LIKE '"+keyWord+"'";
                    sql += " ORDER BY viewname";
                    break;
                }
                case FUNCTION: {
                    // Functions and procedures share syscat.routines and differ only in the
                    // routinetype code; specificname is returned under the table_name alias.
                    sql = "SELECT routinename AS name, specificname table_name FROM syscat.routines WHERE routinetype = 'F' and routineschema = '" + querySchemaName + "'";
                    sql += ignoreCase ? " AND (routinename like '"+ keyWord +"' OR routinename like '"+ upKeyWord +"' OR routinename like '"+ lowerKeyWord +"')" :
                                     " AND routinename LIKE '"+ keyWord +"'";
                    sql += " ORDER BY routinename";
                    break;
                }
                case PROCEDURE: {
                    sql = "SELECT routinename AS name, specificname table_name FROM syscat.routines WHERE routinetype = 'P' and routineschema = '" + querySchemaName + "'";
                    sql += ignoreCase ? " AND (routinename like '"+ keyWord +"' OR routinename like '"+ upKeyWord +"' OR routinename like '"+ lowerKeyWord +"')" :
                            " AND routinename LIKE '"+ keyWord +"'";
                    sql += " ORDER BY routinename";
                    break;
                }
                case SEQUENCE: {
                    sql = "SELECT seqname AS name FROM SYSCAT.SEQUENCES WHERE SEQSCHEMA= '" + querySchemaName + "'";
                    sql += ignoreCase ? " AND (seqname like '"+ keyWord +"' OR seqname like '"+ upKeyWord +"' OR seqname like '"+ lowerKeyWord +"')" :
                                     " AND seqname LIKE '"+ keyWord +"'";
                    sql += " ORDER BY seqname";
                    break;
                }
                case TRIGGER: {
                    sql = "SELECT trigname AS name FROM syscat.triggers where trigschema = '" + querySchemaName +"'";
                    sql += ignoreCase ? " AND (trigname like '"+ keyWord +"' OR trigname like '"+ upKeyWord +"' OR trigname like '"+ lowerKeyWord +"')" :
                            " AND trigname LIKE '"+ keyWord +"'";
                    sql += " ORDER BY trigname";
                    break;
                }
                case TYPE:{
                    sql = "SELECT TYPENAME as name FROM SYSCAT.DATATYPES WHERE TYPESCHEMA = '" + querySchemaName + "'";
                    sql += ignoreCase ? " AND (TYPENAME like '"+ keyWord +"' OR TYPENAME like '"+ upKeyWord +"' OR TYPENAME like '"+ lowerKeyWord +"')" :
                            " AND TYPENAME LIKE '"+ keyWord +"'";
                    sql += " ORDER BY TYPENAME";
                    break;
                }
                case INDEX: {
                    // Keeps only rows whose USER_DEFINED column is 1, on top of the schema and
                    // name filters.
                    sql = "SELECT indname name, tabname table_name FROM SYSCAT.INDEXES WHERE TABSCHEMA = '" + querySchemaName + "' AND USER_DEFINED = 1";
                    sql += ignoreCase ? " AND (indname like '"+ keyWord +"' OR indname like '"+ upKeyWord +"' OR indname like '"+ lowerKeyWord +"')" :
                            " AND indname LIKE '"+ keyWord +"'";
                    sql += " ORDER BY indname ";
                    break;
                }
                case PRIMARY_KEY: {
                    // The primary, foreign and check kinds use this same SYSCAT.TABCONST query and
                    // differ only in the TYPE code appended after the name filter.
                    sql = "select CONSTNAME as name, tabname table_name from SYSCAT.TABCONST where TABSCHEMA = '"+ querySchemaName +"'";
                    sql += ignoreCase ? " AND (CONSTNAME like '"+ keyWord +"' OR CONSTNAME like '"+ upKeyWord +"' OR CONSTNAME like '"+ lowerKeyWord +"')" :
                            " AND CONSTNAME LIKE '"+ keyWord +"'";
                    sql += " AND TYPE = 'P'  ORDER BY CONSTNAME ";
                    break;
                }
                case FOREIGN_KEY: {
                    sql = "select CONSTNAME as name, tabname table_name from SYSCAT.TABCONST where TABSCHEMA = '"+ querySchemaName +"'";
                    sql += ignoreCase ? " AND (CONSTNAME like '"+ keyWord +"' OR CONSTNAME like '"+ upKeyWord +"' OR CONSTNAME like '"+ lowerKeyWord +"')" :
                            " AND CONSTNAME LIKE '"+ keyWord +"'";
                    sql += " AND TYPE = 'F' ORDER BY CONSTNAME ";
                    break;
                }
                case CHECK_KEY: {
                    sql = "select CONSTNAME as name, tabname table_name from SYSCAT.TABCONST where TABSCHEMA = '"+ querySchemaName +"'";
                    sql += ignoreCase ? " AND (CONSTNAME like '"+ keyWord +"' OR CONSTNAME like '"+ upKeyWord +"' OR CONSTNAME like '"+ lowerKeyWord +"')" :
                            " AND CONSTNAME LIKE '"+ keyWord +"'";
                    sql += " AND TYPE = 'K' ORDER BY CONSTNAME ";
                    break;
                }
                case UNIQUE_KEY: {
                    // Unique keys come from SYSCAT.INDEXES rather than SYSCAT.TABCONST, taking the
                    // rows whose UNIQUERULE is 'U'.
                    sql = "select INDNAME as name, tabname table_name from SYSCAT.INDEXES where TABSCHEMA = '"+ querySchemaName +"' AND UNIQUERULE = 'U'";
                    sql += ignoreCase ? " AND (INDNAME like '"+ keyWord +"' OR INDNAME like '"+ upKeyWord +"' OR INDNAME like '"+ lowerKeyWord +"')" :
                            " AND INDNAME LIKE '"+ keyWord +"'";
                    sql += " ORDER BY INDNAME ";
                    break;
                }
                default:
                    // unsupported types get no query
                    continue;
            }
            // If the type list repeats a kind, the later put overwrites that key with an identical
            // string, so each kind maps to at most one query.
            resMap.put(treeMrType, sql);
        }
        return resMap;
    }

    private static String escapeLiteral(String value) {
        // Doubles single quotes, e.g. a schema named A'B becomes A''B inside the literal. A null
        // passes through and then concatenates as the text null. Percent and underscore are not
        // escaped, so they still act as LIKE wildcards.
        return value == null ? null : value.replace("'", "''");
    }
}
