/*
 * Builds one DM catalog query per requested object kind, each listing the names in a schema that
 * match the keyword. The queries draw on the dictionary views all_tables, all_objects, all_indexes
 * and all_constraints. The inherited schema and keyword fields are quote-escaped once into locals,
 * and each case appends a fixed SELECT, a LIKE filter on the keyword fields and an ORDER BY. The
 * VIEW query leaves out names found in user_mviews for the schema, and the M_VIEW query reads that
 * same table. Kinds with no case are left out of the result map.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmObjQuery extends AbsObjQuery {
    public DmObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
    }

    @Override
    public Map<TreeMrType, String> getSqlMap() {
        // HashMap iteration order is unrelated to the order of the requested type list.
        Map<TreeMrType, String> resMap = new HashMap<>();
        // These locals shadow the inherited fields, so every concatenation below picks up the
        // escaped form while the fields keep their raw values.
        String querySchemaName = escapeLiteral(this.querySchemaName);
        String keyWord = escapeLiteral(this.keyWord);
        String upKeyWord = escapeLiteral(this.upKeyWord);
        String lowerKeyWord = escapeLiteral(this.lowerKeyWord);
        for(TreeMrType treeMrType : this.getQueryTypeList() ) {
            String sql = "";
            switch (treeMrType) {
                case TABLE: {
                    sql = "select table_name name from all_tables where owner='"+querySchemaName+"'";
                    // With ignoreCase, keyWord, upKeyWord and lowerKeyWord are ORed; otherwise
                    // only keyWord is tested. Every case below repeats this pattern, and none adds
                    // a wildcard.
                    sql += ignoreCase ? " AND (table_name like '"+keyWord +"' OR table_name like '"+upKeyWord+"' OR table_name like '"+lowerKeyWord+"')" :
                            " and table_name like '"+keyWord+"'";
                    sql += " order by table_name ";
                    break;
                }
                case VIEW: {
                    // The comma join with all_objects has no condition yet; the conditions
                    // appended after the name filter tie it to an all_objects row with the same
                    // owner and name and type VIEW.
                    sql = "select a.view_name name from all_views a,all_objects c where a.owner='"+querySchemaName+"'";
                    sql += ignoreCase ? " AND (a.view_name like '"+keyWord +"' OR a.view_name like '"+upKeyWord+"' OR a.view_name like '"+lowerKeyWord+"')" :
                            " and a.view_name like '"+keyWord+"'";
                    // The not exists subquery drops any view whose name is also an mview_name in
                    // user_mviews under this schema, so a name returned by the M_VIEW query is not
                    // listed again as a view.
                    sql += " and a.owner=c.owner and c.object_name=a.view_name and c.object_type='VIEW' and not exists(";
                    sql += " select 1 from user_mviews b where b.schid in(select object_id from all_objects";
                    sql += " where object_type='SCH'";
                    // The inner filter keeps the schema object of querySchemaName.
                    sql += " and object_name='"+querySchemaName+"'";
                    sql += " ) and b.mview_name= a.view_name";
                    sql += ") order by a.view_name ";
                    break;
                }
                case M_VIEW: {
                    sql = "select mview_name as name from user_mviews";
                    // user_mviews is filtered by schid, so the schema name is first turned into an
                    // object_id by looking up the all_objects row of type SCH with that name.
                    sql += " where schid in(select object_id from all_objects where object_name='"+querySchemaName+"' and object_type='SCH')";
                    sql += ignoreCase ? " AND (mview_name like '"+keyWord +"' OR mview_name like '"+upKeyWord+"' OR mview_name like '"+lowerKeyWord+"')" :
                            " and mview_name like '"+keyWord+"'";
                    sql += " order by mview_name";
                    break;
                }
                case M_VIEW_LOG: {
                    break;
                }
                case FUNCTION: {
                    // Functions, procedures, sequences, triggers, types, packages, package bodies
                    // and synonyms all read all_objects and differ only in the object_type value,
                    // so another all_objects kind can follow the same form.
                    sql = "select object_name as name from all_objects where owner='"+querySchemaName+"' and object_type = 'FUNCTION'";
                    sql += ignoreCase ? " AND (object_name like '"+keyWord +"' OR object_name like '"+upKeyWord+"' OR object_name like '"+lowerKeyWord+"')" :
                            " and object_name like '"+keyWord+"'";
                    sql += " order by object_name ";
                    break;
                }
                case PROCEDURE: {
                    sql = "select object_name as name from all_objects where owner='"+querySchemaName+"' and object_type = 'PROCEDURE'";
                    sql += ignoreCase ? " AND (object_name like '"+keyWord +"' OR object_name like '"+upKeyWord+"' OR object_name like '"+lowerKeyWord+"')" :
                            " and object_name like '"+keyWord+"'";
                    sql += " order by object_name ";
                    break;
                }
                case SEQUENCE: {
                    sql = "select object_name as name from all_objects where owner='" + querySchemaName + "' and object_type='SEQUENCE'";
                    sql += ignoreCase ? " AND (object_name like '"+keyWord +"' OR object_name like '"+upKeyWord+"' OR object_name like '"+lowerKeyWord+"')" :
                            " and object_name like '"+keyWord+"'";
                    sql += " order by object_name";
                    break;
                }
                case TRIGGER: {
                    // Keeps only triggers whose GENERATED column is 'N', in addition to the owner
                    // and name filters.
                    sql = "select object_name as name from all_objects where owner='" + querySchemaName + "' and object_type='TRIGGER' and GENERATED = 'N'";
                    sql += ignoreCase ? " AND (object_name like '"+keyWord +"' OR object_name like '"+upKeyWord+"' OR object_name like '"+lowerKeyWord+"')" :
                            " and object_name like '"+keyWord+"'";
                    sql += " order by object_name";
                    break;
                }
                case TYPE: {
                    // Both CLASS and TYPE objects are listed under the single TYPE kind.
                    sql = "select object_name as name from all_objects where owner='" + querySchemaName + "' and object_type in('CLASS','TYPE')";
                    sql += ignoreCase ? " AND (object_name like '"+keyWord +"' OR object_name like '"+upKeyWord+"' OR object_name like '"+lowerKeyWord+"')" :
                            " and object_name like '"+keyWord+"'";
                    sql += " order by object_name";
                    break;
                }
                case INDEX: {
                    // Indexes are filtered by TABLE_OWNER rather than by the owner of the index
                    // itself, and the query also returns the table_name column.
                    sql = "SELECT index_name as name, table_name FROM ALL_INDEXES WHERE TABLE_OWNER = '"+ querySchemaName +"'";
                    sql += ignoreCase ? " AND (index_name like '"+keyWord +"' OR index_name like '"+upKeyWord+"' OR index_name like '"+lowerKeyWord+"')" :
                            " and index_name like '"+keyWord+"'";
                    sql += " order by index_name";
                    break;
                }
                case CHECK_KEY: {
                    // The four constraint kinds share one all_constraints query and differ only in
                    // constraint_type: C here, P for primary, U for unique and R for foreign keys;
                    // each also returns table_name.
                    sql = "SELECT constraint_name as name, table_name FROM all_constraints ac WHERE ac.OWNER = '"+ querySchemaName +"' and constraint_type='C'";
                    sql += ignoreCase ? " AND (constraint_name like '"+keyWord +"' OR constraint_name like '"+upKeyWord+"' OR constraint_name like '"+lowerKeyWord+"')" :
                            " and constraint_name like '"+keyWord+"'";
                    sql += " order by constraint_name";
                    break;
                }
                case PRIMARY_KEY: {
                    sql = "SELECT constraint_name as name, table_name FROM all_constraints ac WHERE ac.OWNER = '"+ querySchemaName +"' and constraint_type='P'";
                    sql += ignoreCase ? " AND (constraint_name like '"+keyWord +"' OR constraint_name like '"+upKeyWord+"' OR constraint_name like '"+lowerKeyWord+"')" :
                            " and constraint_name like '"+keyWord+"'";
                    sql += " order by constraint_name";
                    break;
                }
                case UNIQUE_KEY: {
                    sql = "SELECT constraint_name as name, table_name FROM all_constraints ac WHERE ac.OWNER = '"+ querySchemaName +"' and constraint_type='U'";
                    sql += ignoreCase ? " AND (constraint_name like '"+keyWord +"' OR constraint_name like '"+upKeyWord+"' OR constraint_name like '"+lowerKeyWord+"')" :
                            " and constraint_name like '"+keyWord+"'";
                    sql += " order by constraint_name";
                    break;
                }
                case FOREIGN_KEY: {
                    sql = "SELECT constraint_name as name, table_name FROM all_constraints ac WHERE ac.OWNER = '"+ querySchemaName +"' and constraint_type='R'";
                    sql += ignoreCase ? " AND (constraint_name like '"+keyWord +"' OR constraint_name like '"+upKeyWord+"' OR constraint_name like '"+lowerKeyWord+"')" :
                            " and constraint_name like '"+keyWord+"'";
                    sql += " order by constraint_name";
                    break;
                }
                case PACKAGE: {
                    sql = "select object_name as name from all_objects where owner='" + querySchemaName + "' and object_type='PACKAGE'";
                    sql += ignoreCase ? " AND (object_name like '"+keyWord +"' OR object_name like '"+upKeyWord+"' OR object_name like '"+lowerKeyWord+"')" :
                            " and object_name like '"+keyWord+"'";
                    sql += " order by object_name";
                    break;
                }
                case PACKAGE_BODY: {
                    // The object_type value contains a space, unlike the PACKAGE_BODY enum name,
                    // so the enum name cannot be put in directly.
                    sql = "select object_name as name from all_objects where owner='" + querySchemaName + "' and object_type='PACKAGE BODY'";
                    sql += ignoreCase ? " AND (object_name like '"+keyWord +"' OR object_name like '"+upKeyWord+"' OR object_name like '"+lowerKeyWord+"')" :
                            " and object_name like '"+keyWord+"'";
                    sql += " order by object_name";
                    break;
                }
                case SYNONYM: {
                    sql = "select object_name as name from all_objects where owner='" + querySchemaName + "' and object_type='SYNONYM'";
                    sql += ignoreCase ? " AND (object_name like '"+keyWord +"' OR object_name like '"+upKeyWord+"' OR object_name like '"+lowerKeyWord+"')" :
                            " and object_name like '"+keyWord+"'";
                    sql += " order by object_name";
                    break;
                }
                default:
                    // unsupported types get no query
                    continue;
            }
            System.out.println(sql);
            // A repeated kind in the type list overwrites its entry with the same SQL, so each
            // kind maps to at most one string.
            resMap.put(treeMrType, sql);
        }
        return resMap;
    }

    /**
     * Doubles single quotes, e.g. A'B becomes A''B. A null is returned as null and then
     * concatenates as the text null. Percent and underscore are left as they are.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
