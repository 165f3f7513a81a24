/*
 * Reads the properties and the SHOW CREATE statement of one MySQL object, identified by schema,
 * kind and name. getProp picks the information_schema view from the kind: tables and views have
 * their own queries, and every other kind falls to the routines query. getCreateSql builds both
 * its statement and the name of its result column from the kind's showName.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 库下的单个表、视图、函数或存储过程；视图的定义在属性 define 中
 */
public class MysqlSessionObj {

    private final Connection conn;

    private final String schemaName;

    private final MysqlSessionEnum type;

    private final String name;

    public MysqlSessionObj(Connection conn, String schemaName, MysqlSessionEnum type, String name) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.type = type;
        this.name = name;
    }

    public Map<String, String> getProp() throws SQLException {
        switch (type) {
            case table:
                return SqlQueryUtil.selectOneStrMap(conn, "select table_name, table_schema, engine, row_format, table_rows, "
                        + "avg_row_length, data_length, index_length, auto_increment, create_time, update_time, table_collation, "
                        + "table_comment as comment from information_schema.tables where table_schema = ? and table_name = ?",
                        schemaName, name);
            case view:
                return SqlQueryUtil.selectOneStrMap(conn, "select table_name, table_schema, view_definition as define, check_option, "
                        + "is_updatable, definer, security_type, character_set_client, collation_connection "
                        + "from information_schema.views where table_schema = ? and table_name = ?", schemaName, name);
            default:
                // Reached for function and procedure. Binding routine_type keeps a function and a
                // procedure of the same name apart.
                return SqlQueryUtil.selectOneStrMap(conn, "select routine_name as name, routine_schema as db, routine_type as type, "
                        + "data_type, routine_definition as define, is_deterministic, sql_data_access, security_type, definer, "
                        + "created, last_altered, routine_comment as comment, character_set_client, collation_connection "
                        + "from information_schema.routines where routine_schema = ? and routine_name = ? and routine_type = ?",
                        schemaName, name, type.getDbType());
        }
    }

    /**
     * SHOW CREATE 给出的语句
     */
    public String getCreateSql() throws SQLException {
        // For kind view, schema s and name v, this runs show create VIEW on the quoted s.v.
        Map<String, Object> row = SqlQueryUtil.selectOne(conn, "show create " + type.getShowName() + " "
                + SqlStrUtil.dealDoubleQuote(DBTypeEnum.mysql, schemaName) + "." + SqlStrUtil.dealDoubleQuote(DBTypeEnum.mysql, name));
        // The column key is built in lower case, such as create view or create procedure. A
        // missing value yields an empty string with no semicolon.
        Object sql = row.get("create " + type.getShowName().toLowerCase());
        return sql == null ? "" : sql + ";";
    }
}
