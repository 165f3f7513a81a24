/*
 * Lists the objects of one Oracle owner by kind. getChildList picks a dictionary-view query for
 * each OraSessionEnum kind and binds owner as its only parameter. Scheduler windows, window
 * groups, job classes and the recycle bin return early from their own queries. getRecycleBinObjs
 * and queryIsVaild are separate lookups, and queryIsVaild reports the status of a package spec and
 * body.
 */
package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 一个用户（模式）下的对象列表
 */
public class OraSchema {

    private final Connection conn;

    private final String owner;

    public OraSchema(Connection conn, String owner) {
        this.conn = conn;
        this.owner = owner;
    }

    /**
     * 某类对象的列表；调度器的窗口、窗口组、作业类属于 SYS，不按用户过滤
     */
    public List<Map<String, String>> getChildList(OraSessionEnum type) throws SQLException {
        String sql;
        switch (type) {
            case table:
                // Comments come through left joins, so an object without a comment is still
                // listed, with a null comment.
                sql = "select t.table_name, t.owner, t.tablespace_name as table_space, c.comments as comment from all_tables t "
                        + "left join all_tab_comments c on c.owner = t.owner and c.table_name = t.table_name "
                        + "where t.owner = ? order by t.table_name";
                break;
            case view:
                sql = "select v.view_name, v.owner, c.comments as comment from all_views v left join all_tab_comments c "
                        + "on c.owner = v.owner and c.table_name = v.view_name where v.owner = ? order by v.view_name";
                break;
            case mview:
                sql = "select m.mview_name, m.owner, c.comments as comment from all_mviews m left join all_mview_comments c "
                        + "on c.owner = m.owner and c.mview_name = m.mview_name where m.owner = ? order by m.mview_name";
                break;
            case mviewlog:
                sql = "select log_table as mview_log_name, log_owner as owner, master from all_mview_logs where log_owner = ? "
                        + "order by log_table";
                break;
            case dblink:
                sql = "select owner, db_link as dblink_name, username, host, created as create_time from all_db_links "
                        + "where owner = ? order by db_link";
                break;
            case sequence:
                sql = "select sequence_name, sequence_owner as owner from all_sequences where sequence_owner = ? order by sequence_name";
                break;
            case type:
                sql = "select type_name, typecode as type, owner from all_types where owner = ? order by type_name";
                break;
            case trigger:
                sql = "select trigger_name, trigger_type as type, owner, table_name from all_triggers where owner = ? "
                        + "order by trigger_name";
                break;
            case synonym:
                sql = "select synonym_name, owner, table_owner, table_name, db_link from all_synonyms where owner = ? "
                        + "order by synonym_name";
                break;
            case cluster:
                // Returns every cluster column as it is, while the other kinds rename their
                // columns.
                sql = "select * from all_clusters where owner = ? order by cluster_name";
                break;
            case window_group:
                return SqlQueryUtil.selectStrMapList(conn, "select * from all_scheduler_window_groups order by window_group_name");
            case window:
                return SqlQueryUtil.selectStrMapList(conn, "select * from all_scheduler_windows order by window_name");
            case job_class:
                return SqlQueryUtil.selectStrMapList(conn, "select * from all_scheduler_job_classes order by job_class_name");
            case schedule:
            case program:
            case chain:
            case job:
                // The kind picks the scheduler view, so program reads all_scheduler_programs, and
                // job falls to jobs. Rows are ordered by their first column.
                String view = type == OraSessionEnum.schedule ? "schedules" : type == OraSessionEnum.program ? "programs"
                        : type == OraSessionEnum.chain ? "chains" : "jobs";
                sql = "select * from all_scheduler_" + view + " where owner = ? order by 1";
                break;
            case recycle_bin:
                return getRecycleBinObjs(owner);
            default:
                // Covers the five remaining kinds: typebody, function, procedure, pack and
                // packbody. typebody names its column type_body_name, the two package kinds use
                // package_name, and function and procedure both use function_name.
                String nameKey = type == OraSessionEnum.typebody ? "type_body_name" : type == OraSessionEnum.pack
                        || type == OraSessionEnum.packbody ? "package_name" : "function_name";
                // The kind's objectType is spliced in as a literal, so packbody filters on
                // object_type = 'PACKAGE BODY'. object_id is exposed as id.
                sql = "select object_id as id, object_name as " + nameKey + ", owner, created as create_time, last_ddl_time, status "
                        + "from all_objects where owner = ? and object_type = '" + type.getObjectType() + "' order by object_name";
        }
        // Every branch that breaks lands here, with owner as the single bind parameter.
        return SqlQueryUtil.selectStrMapList(conn, sql, owner);
    }

    /**
     * 某用户回收站中的对象
     */
    public List<Map<String, String>> getRecycleBinObjs(String user) throws SQLException {
        // Reads dba_recyclebin for the given user rather than for this object's owner, ordered by
        // droptime.
        return SqlQueryUtil.selectStrMapList(conn, "select object_name, original_name, operation, type, createtime, droptime "
                + "from dba_recyclebin where owner = ? order by droptime", user);
    }

    /**
     * 包头与包体的状态：type 为 PACKAGE 或 PACKAGE BODY，status 为 VALID 或 INVALID
     */
    public List<Map<String, String>> queryIsVaild(String packageName) throws SQLException {
        // A package without a body returns only its PACKAGE row.
        return SqlQueryUtil.selectStrMapList(conn, "select object_type as type, status from all_objects where owner = ? "
                + "and object_name = ? and object_type in ('PACKAGE', 'PACKAGE BODY')", owner, packageName);
    }
}
