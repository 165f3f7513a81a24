/*
 * Builds MySQL catalog queries for each requested object type, each returning matching names as
 * name. The constraint, index and trigger queries also return the owning table_name. getSqlMap
 * escapes the schema name and keyword fields once, then switches on each TreeMrType. Routines are
 * read from mysql.proc or from information_schema.routines, depending on the server's major
 * version. Name filters use LIKE BINARY, so matching is case-sensitive, and ignoreCase widens it
 * by ORing the keyWord, upKeyWord and lowerKeyWord patterns. Types without a case get no map
 * entry.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MysqlObjQuery extends AbsObjQuery {
    public MysqlObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
    }

    /**
     * Backslashes are doubled before quotes because MySQL treats a backslash in a string literal
     * as an escape by default, e.g. x\y'z becomes x\\y''z; null stays null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public Map<TreeMrType, String> getSqlMap() {
        Map<TreeMrType, String> resMap = new HashMap<>();
        // All literals below use these escaped locals. The keyword still acts as a LIKE pattern,
        // so % and _ are wildcards.
        String querySchemaName = quoteLiteral(this.querySchemaName);
        String keyWord = quoteLiteral(this.keyWord);
        String upKeyWord = quoteLiteral(this.upKeyWord);
        String lowerKeyWord = quoteLiteral(this.lowerKeyWord);
        for (TreeMrType treeMrType : getQueryTypeList()) {
            String sql;
            switch (treeMrType) {
                // table_type 'BASE TABLE' keeps views and system views out. This query and the
                // VIEW query end with a semicolon, unlike the others.
                case TABLE:
                    // table_name, table_type(BASE TABLE/TEMPORARY/VIEW)
                    sql = "select table_name as name from information_schema.TABLES where table_schema = '" +
                            querySchemaName + "'\n and table_type = 'BASE TABLE'\n";
                    // LIKE BINARY compares bytes, so an upper-case pattern never matches a
                    // lower-case name; that is why ignoreCase adds the two other keyword forms.
                    sql += (ignoreCase ?
                                    "and (table_name like binary'" + keyWord
                                    + "' or table_name like binary'" + upKeyWord
                                    + "' or table_name like binary'" + lowerKeyWord + "')\n"
                                    : " and table_name like binary'" + keyWord + "'\n");
                    sql += " order by table_name;";
                    break;
                case VIEW:
                    sql = "select table_name as name from (\n"; // 采用「union」合并系统视图和用户视图
                    // System views come from TABLES, where table_type is 'SYSTEM VIEW', and user
                    // views come from information_schema.views. Each half carries its own keyword
                    // filter.
                    sql += "select table_name from information_schema.TABLES where table_schema = '" +
                            querySchemaName + "'\n and table_type = 'SYSTEM VIEW'\n";
                    sql += (ignoreCase ?
                                    "and (table_name like binary'" + keyWord
                                    + "' or table_name like binary'" + upKeyWord
                                    + "' or table_name like binary'" + lowerKeyWord + "')\n"
                                    : " and table_name like binary'" + keyWord + "'\n");
                    sql += "union \n";
                    sql += "select table_name from information_schema.views where table_schema = '" +
                            querySchemaName + "'\n";
                    sql += (ignoreCase ?
                                    "and (table_name like binary'" + keyWord
                                    + "' or table_name like binary'" + upKeyWord
                                    + "' or table_name like binary'" + lowerKeyWord + "')\n"
                                    : " and table_name like binary'" + keyWord + "'\n");
                    // MySQL requires an alias on a derived table, hence __t. The outer query
                    // renames table_name to name and sorts the merged rows.
                    sql += ") __t ";
                    sql += " order by table_name;";
                    break;
                case PROCEDURE:
                case FUNCTION:
                    // Both routine kinds share one branch; type holds the literal PROCEDURE or
                    // FUNCTION, which is compared against the catalog's type column.
                    String type = treeMrType == TreeMrType.PROCEDURE ? "PROCEDURE":"FUNCTION";
                    if(version.getBigVer()<8) {// 8 以下版本从 mysql.proc 读取
                        sql = "select `name` from mysql.proc where db = '" +
                                querySchemaName + "' and `type` = '"+type+"'\n";
                        sql += (ignoreCase
                                ? " and (name like binary'" + keyWord + "' or name like binary'" + upKeyWord + "' or name like binary'" + lowerKeyWord + "')\n"
                                : " and name like binary'" + keyWord + "'\n");
                        sql += " order by name";
                    }else {
                        // From major version 8 on, routine_schema and routine_type apply the same
                        // filters through information_schema.routines, and routine_name is aliased
                        // to name.
                        sql = "select routine_name as name from information_schema.routines "
                                + "where routine_schema='" + querySchemaName + "'\n"
                                + " and routine_type = '" + type + "'\n";
                        sql += (ignoreCase ?
                                " and (routine_name like binary'" + keyWord + "' or routine_name like binary'"
                                        + upKeyWord + "' or routine_name like binary'" + lowerKeyWord + "')\n"
                                : " and routine_name like binary'" + keyWord + "'\n");
                        sql += " order by routine_name";
                    }
                    break;
                case PRIMARY_KEY:
                    // In MySQL every primary key constraint is named PRIMARY, so the returned
                    // table_name is what tells the rows apart.
                    sql = "select distinct constraint_name as name, table_name " +
                            "from information_schema.`TABLE_CONSTRAINTS` \n" +
                            " WHERE CONSTRAINT_SCHEMA = '" + querySchemaName + "'\n" +
                            " AND CONSTRAINT_TYPE='PRIMARY KEY'\n";
                    sql += (ignoreCase ?
                            " and (constraint_name like binary'" + keyWord
                                    + "' or constraint_name like binary'" + upKeyWord + "' or constraint_name like binary'" + lowerKeyWord + "')\n"
                            : " and constraint_name like binary'" + keyWord + "'\n");
                    sql += " order by constraint_name";
                    break;
                case UNIQUE_KEY:
                    // The CONSTRAINT_TYPE line has no trailing newline, but each filter branch
                    // starts with a space, so the clauses stay separated.
                    sql = "select distinct constraint_name as name, table_name " +
                            "from information_schema.`TABLE_CONSTRAINTS`\n" +
                            " WHERE CONSTRAINT_SCHEMA = '" + querySchemaName + "'\n" +
                            " AND CONSTRAINT_TYPE='UNIQUE'";
                    sql += (ignoreCase ?
                            " and (constraint_name like binary'" + keyWord
                                    + "' or constraint_name like binary'" + upKeyWord + "' or constraint_name like binary'" + lowerKeyWord + "')\n"
                            : " and constraint_name like binary'" + keyWord + "'\n");
                    sql += " order by constraint_name";
                    break;
                case FOREIGN_KEY:
                    sql = "select distinct constraint_name as name, table_name " +
                            "from information_schema.`TABLE_CONSTRAINTS`\n" +
                            " WHERE CONSTRAINT_SCHEMA = '" + querySchemaName + "'\n" +
                            " AND CONSTRAINT_TYPE='FOREIGN KEY'\n";
                    sql += (ignoreCase ?
                            " and (constraint_name like binary'" + keyWord
                                    + "' or constraint_name like binary'" + upKeyWord + "' or constraint_name like binary'" + lowerKeyWord + "')\n"
                            : " and constraint_name like binary'" + keyWord + "'\n");
                    sql += " order by constraint_name";
                    break;
               case INDEX:
                    // STATISTICS has one row per indexed column, so DISTINCT folds a multi-column
                    // index into one row. non_unique = 1 keeps only non-unique indexes.
                    sql = "select distinct index_name as name, table_name from information_schema.STATISTICS\n"
                        + " where TABLE_SCHEMA = '" + querySchemaName + "'\n"
                        + " and non_unique = 1 and index_name !='PRIMARY' \n";
                    sql += (ignoreCase ?
                            " and (index_name like binary'" + keyWord + "' or index_name like binary'" + upKeyWord + "'" +
                                    " or index_name like binary'" + lowerKeyWord + "')\n"
                            : " and index_name like binary'" + keyWord + "'\n");
                    // Sorting uses name, the alias given to index_name.
                    sql +=  " order by name";
                    break;
                case TRIGGER:
                    // event_object_table is the table each trigger is defined on, returned as
                    // table_name.
                    sql = "select distinct trigger_name as name, event_object_table table_name"
                        + " from information_schema.triggers\n"
                        + " where trigger_schema = '" + querySchemaName + "'\n";
                    sql += (ignoreCase ?
                            " and (trigger_name like binary'" + keyWord + "'"
                                    + " or trigger_name like binary'" + upKeyWord + "'"
                                    + " or trigger_name like binary'" + lowerKeyWord + "')\n"
                            : " and trigger_name like binary'" + keyWord + "'\n");
                    sql +=  " order by trigger_name";
                    break;
                case JOB:
                    // JOB is served by the scheduled events in information_schema.events, filtered
                    // by event_schema.
                    sql = "SELECT event_name as name from information_schema.events\n" +
                            " where event_schema = '" + querySchemaName + "'\n";
                    sql += (ignoreCase ?
                            " and (event_name like binary'" + keyWord + "' or event_name like binary'" + upKeyWord + "'" +
                                    " or event_name like binary'" + lowerKeyWord + "')\n"
                            : " and event_name like binary'" + keyWord + "'\n");
                    sql +=  " order by event_name";
                    break;
                // Types with no case here, such as SEQUENCE or PACKAGE, are skipped and get no key
                // in the map.
                default:
                    continue;
            }
            resMap.put(treeMrType, sql);
        }
        return resMap;
    }
}
