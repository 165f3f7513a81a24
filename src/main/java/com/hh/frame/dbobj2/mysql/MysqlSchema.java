/*
 * Lists the tables, views, functions and procedures of one MySQL schema from information_schema,
 * binding the schema name as the first parameter of each query. Functions and procedures share one
 * routines query and are told apart only by the routine_type value taken from MysqlSessionEnum.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 一个数据库下的表、视图、函数和存储过程
 */
public class MysqlSchema {

    private final Connection conn;

    private final String schemaName;

    public MysqlSchema(Connection conn, String schemaName) {
        this.conn = conn;
        this.schemaName = schemaName;
    }

    public List<Map<String, String>> getAllTable() throws SQLException {
        // Only BASE TABLE rows are kept, so views, which information_schema.tables also lists,
        // come only from getAllView.
        return SqlQueryUtil.selectStrMapList(conn, "select table_name, table_schema, table_type, engine, version, table_rows, "
                + "table_collation, create_time, table_comment from information_schema.tables where table_schema = ? "
                + "and table_type = 'BASE TABLE' order by table_name", schemaName);
    }

    public List<Map<String, String>> getAllView() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, "select table_name, table_schema, view_definition, character_set_client, "
                + "collation_connection, is_updatable, definer from information_schema.views where table_schema = ? "
                + "order by table_name", schemaName);
    }

    public List<Map<String, String>> getAllFunction() throws SQLException {
        return getRoutines(MysqlSessionEnum.function);
    }

    public List<Map<String, String>> getAllProcedure() throws SQLException {
        return getRoutines(MysqlSessionEnum.procedure);
    }

    private List<Map<String, String>> getRoutines(MysqlSessionEnum type) throws SQLException {
        // The second parameter is the enum's dbType, so function binds FUNCTION. routine_name and
        // routine_schema come back under the keys name and db.
        return SqlQueryUtil.selectStrMapList(conn, "select routine_name as name, routine_schema as db, definer, created, "
                + "character_set_client, collation_connection from information_schema.routines where routine_schema = ? "
                + "and routine_type = ? order by routine_name", schemaName, type.getDbType());
    }
}
