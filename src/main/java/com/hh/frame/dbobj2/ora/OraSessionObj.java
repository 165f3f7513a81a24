/*
 * Holds owner, kind and name, all fixed at construction. getProp branches on the kind, while
 * getCreateSql needs no branch because each kind carries its own GET_DDL type.
 */
package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 用户下的单个对象：属性取自 ALL_OBJECTS（调度器对象取自其视图），建对象语句取自 DBMS_METADATA
 */
public class OraSessionObj {

    private final Connection conn;

    private final String owner;

    private final OraSessionEnum type;

    private final String name;

    public OraSessionObj(Connection conn, String owner, OraSessionEnum type, String name) {
        this.conn = conn;
        this.owner = owner;
        this.type = type;
        this.name = name;
    }

    public Map<String, String> getProp() throws SQLException {
        switch (type) {
            case window_group:
                // Window groups, windows and job classes are looked up by name alone, without
                // owner.
                return SqlQueryUtil.selectOneStrMap(conn, "select * from all_scheduler_window_groups where window_group_name = ?", name);
            case window:
                return SqlQueryUtil.selectOneStrMap(conn, "select * from all_scheduler_windows where window_name = ?", name);
            case job_class:
                return SqlQueryUtil.selectOneStrMap(conn, "select * from all_scheduler_job_classes where job_class_name = ?", name);
            case schedule:
            case program:
            case chain:
            case job:
                // The enum name builds both the view and the column, so job reads
                // all_scheduler_jobs by job_name and chain reads all_scheduler_chains by
                // chain_name.
                return SqlQueryUtil.selectOneStrMap(conn, "select * from all_scheduler_" + type.name() + "s where owner = ? and "
                        + type.name() + "_name = ?", owner, name);
            case mviewlog:
                return SqlQueryUtil.selectOneStrMap(conn, "select log_owner as owner, log_table as mview_log_name, master, log_trigger, "
                        + "rowids, primary_key, filter_columns from all_mview_logs where log_owner = ? and log_table = ?", owner, name);
            default:
                // Covers every other kind, matching on the kind's objectType, so packbody binds
                // PACKAGE BODY and recycle_bin binds TABLE.
                return SqlQueryUtil.selectOneStrMap(conn, "select object_id as id, object_name, object_type as type, owner, "
                        + "created as create_time, last_ddl_time, status from all_objects where owner = ? and object_name = ? "
                        + "and object_type = ?", owner, name, type.getObjectType());
        }
    }

    public String getCreateSql() throws SQLException {
        // Binds in GET_DDL's order: object type, name, then schema. Scheduler kinds pass PROCOBJ.
        // Returns the first value of the one-column result.
        return SqlQueryUtil.selectOneColumn(conn, "select dbms_metadata.get_ddl(?, ?, ?) from dual", type.getMetaType(), name, owner).get(0);
    }
}
