/*
 * Reads MySQL schema (database) and InnoDB tablespace metadata over the given connection. The
 * schema list and the single-schema lookup share one select and differ only in the order-by or
 * where clause appended to it. The tablespace methods work the same way, using a select that
 * tableSpaceSql picks from the server version. getCreateSql instead runs SHOW CREATE DATABASE on
 * the quoted name.
 */
package com.hh.frame.dbobj2.mysql;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 服务器上的数据库（模式）与表空间
 */
public class MysqlDatabase {

    /**
     * Ends with a space so the order-by or where clause the callers append forms valid SQL. The
     * aliases database_name, default_character and sort_type are the keys callers read.
     */
    private static final String SCHEMA_SQL = "select schema_name as database_name, default_character_set_name as default_character, "
            + "default_collation_name as sort_type from information_schema.schemata ";

    private final Connection conn;

    public MysqlDatabase(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllSchema() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, SCHEMA_SQL + "order by schema_name");
    }

    public Map<String, String> getProp(String name) throws SQLException {
        return SqlQueryUtil.selectOneStrMap(conn, SCHEMA_SQL + "where schema_name = ?", name);
    }

    public String getCreateSql(String name) throws SQLException {
        // Takes the statement from the column keyed "create database" in the single result row and
        // appends a semicolon.
        return SqlQueryUtil.selectOneStrMap(conn, "show create database " + SqlStrUtil.dealDoubleQuote(DBTypeEnum.mysql, name))
                .get("create database") + ";";
    }

    /**
     * InnoDB 表空间：MySQL 8 读 INNODB_TABLESPACES；更早的版本和 MariaDB 读 INNODB_SYS_TABLESPACES，没有的列不列出
     */
    private String tableSpaceSql() {
        VersionBean version = VersionUtil.getDbVersion(conn);
        // A version text such as 8.0.x without MariaDB takes the first branch. A version text
        // containing MariaDB falls to the older view even when its major number is 8 or higher.
        if (version.getBigVer() >= 8 && !version.getVersionText().contains("MariaDB")) {
            return "select name as tablespace_name, page_size, zip_page_size, space_type, file_size, allocated_size, "
                    + "server_version, state from information_schema.innodb_tablespaces ";
        }
        return "select name as tablespace_name, page_size, file_size, allocated_size from information_schema.innodb_sys_tablespaces ";
    }

    public List<Map<String, String>> getAllTableSpace() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, tableSpaceSql() + "order by name");
    }

    public Map<String, String> getTableSpaceProp(String name) throws SQLException {
        // Filters on the base column name, because a where clause cannot refer to the
        // tablespace_name select alias.
        return SqlQueryUtil.selectOneStrMap(conn, tableSpaceSql() + "where name = ?", name);
    }
}
