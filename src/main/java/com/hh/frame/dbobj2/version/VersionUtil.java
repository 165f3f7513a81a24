/*
 * Reads the product version and major version from JDBC metadata, with an overload that opens its
 * own connection from a JdbcBean and closes it when done. Checked failures are rethrown as
 * IllegalStateException.
 */
package com.hh.frame.dbobj2.version;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * 读取数据库版本
 */
public class VersionUtil {

    /**
     * 读不到版本时抛出 IllegalStateException
     */
    public static VersionBean getDbVersion(Connection conn) {
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            String text = metaData.getDatabaseProductVersion();
            // Normally the major version is taken from the driver as it is. It is replaced only
            // when the prefix branch below applies.
            int bigVer = metaData.getDatabaseMajorVersion();
            // MariaDB 通过 MySQL 驱动报出的版本带有兼容前缀 5.5.5-，如 5.5.5-10.11.6-MariaDB
            if (text.startsWith("5.5.5-")) {
                text = text.substring("5.5.5-".length());
                // After the prefix is removed, the digits before the first dot become the major
                // version. For example, text starting "10.11" gives 10.
                bigVer = Integer.parseInt(text.substring(0, text.indexOf('.')));
            }
            return new VersionBean(bigVer, text);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 新开一个连接读取版本
     */
    public static VersionBean getDbVersion(JdbcBean jdbcBean) {
        Connection conn = null;
        try {
            // The connection is closed in finally whether the read succeeds or throws, so the
            // caller never owns it.
            conn = ConnUtil.getConn(jdbcBean);
            return getDbVersion(conn);
        } catch (SQLException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            ConnUtil.close(conn);
        }
    }
}
