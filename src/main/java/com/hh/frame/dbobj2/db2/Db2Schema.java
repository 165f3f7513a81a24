/*
 * Reads one DB2 schema's tables, views, functions, procedures, triggers and sequences from the
 * syscat catalog views. Each object kind has one base query filtered by schema through a single
 * placeholder. List methods append an order by clause and getProp appends a name filter, so both
 * reuse the same columns. Rows come back as string maps keyed by the lowercase aliases.
 */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 模式下的表、视图、函数、存储过程、触发器和序列
 */
public class Db2Schema {

    /**
     * Every base query ends in a space so the appended clause joins cleanly. The alias names are
     * the map keys that callers read.
     */
    private static final String TABLE_SQL = "select tableid as id, tabname as table_name, tabschema as schema_name, tbspace as tablespace_name, "
            + "owner, create_time, alter_time, remarks as comment from syscat.tables where type in ('T', 'U') and tabschema = ? ";

    /**
     * Unlike table rows, view rows carry no id column.
     */
    private static final String VIEW_SQL = "select viewname as view_name, viewschema as schema_name, owner, viewcheck as view_check, "
            + "readonly, valid, text as define from syscat.views where viewschema = ? ";

    /**
     * %1$s is used twice. For example, formatting with function and F yields the aliases
     * function_name and function_type and filters on routinetype = 'F'.
     */
    private static final String ROUTINE_SQL = "select specificname as id, routinename as %1$s_name, routineschema as schema_name, owner, "
            + "ownertype as user_type, return_typeschema, return_typemodule, return_typename, functiontype as %1$s_type, "
            + "parm_count as param_count, language, definer, remarks as comment from syscat.routines where routineschema = ? "
            + "and routinetype = '%2$s' ";

    private static final String TRIGGER_SQL = "select trigname as trigger_name, trigschema as schema_name, tabname as table_name, "
            + "trigtime as trigger_time, trigevent as trigger_event, valid, remarks as comment from syscat.triggers where trigschema = ? ";

    private static final String SEQUENCE_SQL = "select seqname as sequence_name, definer, owner, seqtype as type, increment, start as start_value, "
            + "maxvalue as max_value, minvalue as min_value, cycle as is_cycle, order as is_order, typename as type_name "
            + "from syscat.sequences where seqschema = ? ";

    private final Connection conn;

    /**
     * Set once per instance; every query binds it as the schema filter.
     */
    private final String schemaName;

    public Db2Schema(Connection conn, String schemaName) {
        this.conn = conn;
        this.schemaName = schemaName;
    }

    public List<Map<String, String>> getAllTable() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, TABLE_SQL + "order by tabname", schemaName);
    }

    public List<Map<String, String>> getAllView() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, VIEW_SQL + "order by viewname", schemaName);
    }

    public List<Map<String, String>> getAllFunction() throws SQLException {
        // Overloaded functions appear once per specific name, so a routine name may repeat in this
        // list.
        return SqlQueryUtil.selectStrMapList(conn, String.format(ROUTINE_SQL, "function", "F") + "order by routinename", schemaName);
    }

    public List<Map<String, String>> getAllProcedure() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, String.format(ROUTINE_SQL, "procedure", "P") + "order by routinename", schemaName);
    }

    public List<Map<String, String>> getAllTrigger() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, TRIGGER_SQL + "order by trigname", schemaName);
    }

    public List<Map<String, String>> getAllSequence() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, SEQUENCE_SQL + "order by seqname", schemaName);
    }

    /**
     * 单个表、视图、函数、触发器、序列或存储过程的属性
     */
    public Map<String, String> getProp(TreeMrType type, String name) throws SQLException {
        String sql;
        switch (type) {
            case TABLE:
                sql = TABLE_SQL + "and tabname = ?";
                break;
            case VIEW:
                sql = VIEW_SQL + "and viewname = ?";
                break;
            case FUNCTION:
                sql = String.format(ROUTINE_SQL, "function", "F") + "and routinename = ?";
                break;
            case PROCEDURE:
                sql = String.format(ROUTINE_SQL, "procedure", "P") + "and routinename = ?";
                break;
            case TRIGGER:
                sql = TRIGGER_SQL + "and trigname = ?";
                break;
            // Any type not matched above uses the sequence query.
            default:
                sql = SEQUENCE_SQL + "and seqname = ?";
        }
        // Arguments follow placeholder order: the schema first, then the name filter. When
        // overloaded routines share a name, only the first returned row is kept; no match gives an
        // empty map.
        return SqlQueryUtil.selectOneStrMap(conn, sql, schemaName, name);
    }
}
