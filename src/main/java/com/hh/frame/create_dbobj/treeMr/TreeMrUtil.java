/*
 * Static helpers for a database object tree. They cover finding the current database name per
 * dialect, building ordered, localized menu maps, Oracle checks for DBA rights, PL/SQL debug info
 * and package bodies, refreshing materialized views, and choosing node icons. Methods taking a
 * JdbcBean to query open their own connection and close it in finally. Methods taking a Connection
 * use it and leave it open. Most lookups report failure as a default value instead of throwing;
 * refreshData and getIconName throw.
 */
package com.hh.frame.create_dbobj.treeMr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.create_dbobj.treeMr.mr.AbsTreeMr;
import com.hh.frame.lang.LangMgr2;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TreeMrUtil {
    public static String getMysqlDbName(Connection conn, JdbcBean jdbcBean) {
        String url = jdbcBean.getDbUrl();
        int index = url.indexOf("?");
        String path = index ==-1 ? url :url.substring(0,index);
        String[] parts = path.split("/");
        if(parts.length == 4){
            return parts[3];
        }else{
            String sql = "SHOW DATABASES";
            List<Map<String, String>> res = new ArrayList<>();
            try {
                res = SqlQueryUtil.selectStrMapList(conn, sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if(res.size() == 0) {
                return "";
            }else{
                return res.get(0).get("database");
            }
        }
    }

    public static String getDb2ServerName(JdbcBean jdbcBean) {
        String dbUrl = jdbcBean.getDbUrl();
        int lastIndex = dbUrl.lastIndexOf("/");
        return dbUrl.substring(lastIndex+1);
    }

    public static String getSqlServerDbName(JdbcBean jdbcBean) {
        String dbUrl = jdbcBean.getDbUrl();
        String[] tempArr = dbUrl.split(";");
        if(tempArr.length != 2){
            return "master";
        }else{
            return tempArr[1].split("=")[1];
        }
    }

    public static String getDmDbName(Connection conn) {
        // The quoted alias keeps the column label exactly "database", the key read below.
        String sql = "select CUR_DATABASE() as \"database\"";
        List<Map<String, String>> res = new ArrayList<>();
        try {
            res = SqlQueryUtil.selectStrMapList(conn, sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(res.size() == 0) {
            return "";
        }else{
            return res.get(0).get("database");
        }
    }

    /**
     * Keys are localized labels looked up under AbsTreeMr's class name with the lower-cased enum
     * name, and LinkedHashMap keeps argument order. Every SEP shares one label, so each gets a
     * running suffix: the first SEP becomes label+"0", the next label+"1". Repeating a non-SEP
     * type replaces its value but keeps its first position.
     */
    public static Map<String,EventType> createMenuList(EventType ...eventTypeArr) {
        if(eventTypeArr.length == 0) return new LinkedHashMap<>();
        LinkedHashMap<String, EventType> resMap = new LinkedHashMap<>();
        int sepNum = 0;
        for(EventType eventType : eventTypeArr){
            String key = LangMgr2.getValue(AbsTreeMr.class.getName(), eventType.name().toLowerCase());
            boolean isSep = eventType.equals(EventType.SEP);
            resMap.put(isSep ?key+sepNum : key, eventType);
            sepNum += isSep ?1:0;
        }
        return resMap;
    }

    /**
     * userenv('isdba') returns TRUE or FALSE, and Boolean.parseBoolean ignores case, so "TRUE"
     * gives true. A failed connection or query, or a missing value, gives false.
     */
    public static boolean idOracleDba(JdbcBean jdbcBean) {
        Connection conn = null;
        try {
            conn = ConnUtil.getConn(jdbcBean);
            String sql = "select userenv('isdba') isdba from dual";
            String result = SqlQueryUtil.selectOneStrMap(conn, sql).get("isdba");
            return Boolean.parseBoolean(result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }finally {
            if(conn != null){
                ConnUtil.close(conn);
            }
        }
    }

    /**
     * Type and name have their quotes doubled before being inlined. A null plsql_debug, meaning no
     * matching row value, gives false, as do SQLException and ClassNotFoundException. Other
     * exceptions propagate to the caller.
     */
    public static boolean checkOraFuncOrProcedureIsAddedDebugInfo(JdbcBean jdbcBean, String type, String name) {
        String checkDebugInfoSql = "select plsql_debug from user_plsql_object_settings where type='"+StringUtils.replace(type, "'", "''")+"' and name='"+StringUtils.replace(name, "'", "''")+"'";
        Connection conn = null;
        try {
            conn = ConnUtil.getConn(jdbcBean);
            Map<String, String> res = SqlQueryUtil.selectOneStrMap(conn, checkDebugInfoSql);
            if(res.get("plsql_debug") == null){
                return false;
            }else {
                return Boolean.parseBoolean(res.get("plsql_debug"));
            }
        } catch (SQLException | ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }finally {
            if(conn != null){
                ConnUtil.close(conn);
            }
        }
    }

    public static boolean isPackageBodyExists(JdbcBean jdbcBean, String schema, String packageName) {
        Connection conn = null;
        try {
            // 特殊情况 packageName带点, 前缀应该为用户名
            if(packageName.contains(".")){
                schema = packageName.split("\\.")[0];
                packageName = packageName.split("\\.")[1];
            }
            conn = ConnUtil.getConn(jdbcBean);
            String sql = "select * from all_objects where owner = '%s' and object_name = '%s' and object_type = 'PACKAGE BODY'";
            return SqlQueryUtil.select(conn, String.format(sql, StringUtils.replace(schema, "'", "''"), StringUtils.replace(packageName, "'", "''"))).size() > 0;
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }finally {
            if(conn != null){
                ConnUtil.close(conn);
            }
        }
    }

    /**
     * The dialect comes from the connection itself. Schema and name are wrapped in double quotes,
     * so they must match the stored case exactly. Oracle refreshes through a DBMS_MVIEW.REFRESH
     * PL/SQL block, and hhdb and pgsql share the WITH DATA form. Any other dialect throws
     * IllegalStateException.
     */
    public static void refreshData(Connection conn, String schema, String name) throws Exception {
        switch (DriverUtil.getDbType(conn)) {
            case oracle: SqlExeUtil.executeUpdate(conn, String.format("BEGIN DBMS_MVIEW.REFRESH('\"%s\".\"%s\"'); END;", schema, name));break;
            case hhdb:
            case pgsql: SqlExeUtil.executeUpdate(conn, String.format("REFRESH  Materialized view \"%s\".\"%s\"  WITH DATA", schema, name));break;
            case dm: SqlExeUtil.executeUpdate(conn, String.format("refresh  materialized view \"%s\".\"%s\" ", schema, name));break;
            default: throw new IllegalStateException("Unexpected value: " + DriverUtil.getDbType(conn));
        }
    }

    /**
     * Maps each node type to a 16-pixel icon file name, and a group usually shares its members'
     * icon. Some unrelated types also share files, such as recycle-bin tables with tables. Types
     * not listed throw IllegalStateException instead of getting a default icon.
     */
    public static String getIconName(TreeMrType treeMrType){
        switch (treeMrType) {
            case ROOT_DATABASE_GROUP:
            case DATABASE:
            case ROOT_DATA_MODEL: return "database_16.png";
            case DATA_MODEL_SCHEMA_GROUP: return "schemaindex_16.png";
            case SCHEMA: return "schema_16.png";
            case CLUSTER_GROUP:
            case CLUSTER: return "cluster_16.png";
            case TABLE_GROUP:
            case TABLE: return "poptables_16.png";
            case TRIGGER_GROUP: return "triggers_16.png";
            case TRIGGER: return "trigger_16.png";
            case COLUMN_GROUP:return "table_column_16.png";
            case COLUMN: return "column_16.png";
            case CONSTRAINT_GROUP:
            case FOREIGN_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
            case CHECK_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
            case FOREIGN_KEY:
            case UNIQUE_KEY:
            case CHECK_KEY:
            case PRIMARY_KEY: return "constraints_16.png";
            case RULE_GROUP: return "rules_16.png";
            case RULE: return "rule_16.png";
            case INDEX_GROUP: return "indexs_16.png";
            case INDEX: return "index_16.png";
            case SYNONYM_GROUP:
            case SYNONYM: return "synonym_16.png";
            case VIEW_GROUP:
            case VIEW: return "view_16.png";
            case M_VIEW_GROUP:
            case M_VIEW: return "view2_16.png";
            case M_VIEW_LOG_GROUP:
            case M_VIEW_LOG: return "mv_log_16.png";
            case FUNCTION_GROUP:
            case FUNCTION:
            case AGGREGATE_FUNCTION: return "function_16.png";
            case PROCEDURE_GROUP:
            case PROCEDURE: return "procedure_16.png";
            case TRIGGER_FUNCTION: return "trigger_function_16.png";
            case TYPE_GROUP:
            case TYPE: return "type_16.png";
            case TYPE_BODY_GROUP:
            case TYPE_BODY: return "type_body_16.png";
            case SEQUENCE_GROUP: return "sequenceindex_16.png";
            case SEQUENCE: return "sequence_16.png";
            case PACKAGE_GROUP: return "packages_16.png";
            case PACKAGE: return "package_16.png";
            case PACKAGE_HEAD: return "head_16.png";
            case PACKAGE_BODY: return "body_16.png";
            case PACKAGE_FUNCTION_GROUP:
            case PACKAGE_FUNCTION: return "function_16.png";
            case PACKAGE_PROCEDURE_GROUP:
            case PACKAGE_PROCEDURE: return "procedure_16.png";
            case PACKAGE_TYPE_GROUP:
            case PACKAGE_TYPE: return "dbtype_16.png";
            case PACKAGE_HEAD_REFERENCES_GROUP:
            case PACKAGE_BODY_REFERENCES_GROUP:
            case PACKAGE_REFERENCES: return "references_16.png";
            case DBLINK_GROUP:
            case DBLINK: return "dblink_16.png";
            case JOB_GROUP:
            case JOB: return "job_16.png";
            case RECYCLE_BIN_GROUP: return "recycle_bin_16.png";
            case RECYCLE_BIN_TABLE: return "poptables_16.png";
            case RECYCLE_BIN_INDEX: return "constraints_16.png";
            case DATA_MODEL_EXTENSION_GROUP:
            case EXTENSION: return "extend_16.png";
            case ROOT_TABLE_SPACE_GROUP:
            case TABLE_SPACE: return "tablespace_16.png";
            case ROOT_ROLE_GROUP:
            case SUPER_ROLE_GROUP:
            case DATABASE_ROLE_GROUP:
            case AUTHORIZER_ROLE_GROUP:
            case DISABLE_ROLE_GROUP: return "quser_16.png";
            case ROLE: return "usercollection_16.png";
            case ROOT_USER_GROUP: return "profile-icon_16.png";
            case USER: return "quser_16.png";
            case MORE: return "more_16.png";
            case WINDOW_GROUPS_GROUP:
            case WINDOW_GROUPS: return "window_group_16.png";
            case WINDOW_GROUP:
            case WINDOW:  return "window_16.png";
            case SCHEDULE_GROUP:
            case SCHEDULE : return "schedule_16.png";
            case PROGRAM_GROUP:
            case PROGRAM : return "program_16.png";
            case CHAIN_GROUP:
            case CHAIN : return "chain_16.png";
            case JOB_CLASS_GROUP:
            case JOB_CLASS : return "job_class_16.png";
            default: throw new IllegalStateException("Unexpected value: " + treeMrType);
        }
    }
}
