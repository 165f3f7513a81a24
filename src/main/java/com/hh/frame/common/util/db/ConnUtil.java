/*
 * Opens, checks, closes and re-targets JDBC connections. The caller owns each connection returned
 * by getConn and releases it through close.
 */
package com.hh.frame.common.util.db;

import com.hh.frame.common.base.JdbcBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * 连接工具
 */
public class ConnUtil {

    public static Connection getConn(JdbcBean jdbcBean) throws SQLException, ClassNotFoundException {
        // Loading the named class registers its driver. When the name is blank, DriverManager must
        // already know a driver for the URL.
        if (StringUtils.isNotBlank(jdbcBean.getClazz())) {
            Class.forName(jdbcBean.getClazz());
        }
        return DriverManager.getConnection(jdbcBean.getDbUrl(), jdbcBean.getUser(), jdbcBean.getPassword());
    }

    /**
     * 关闭连接，关闭时的异常忽略
     */
    public static void close(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // 已断开的连接无需再关闭
        }
    }

    public static boolean isConnected(Connection conn) {
        try {
            // isValid waits at most 5 seconds; a null connection or a failing check both give
            // false.
            return conn != null && conn.isValid(5);
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * 切换当前模式；mysql 的模式即数据库（catalog）
     */
    public static void setCurrentSchema(Connection conn, String schema) throws SQLException {
        // The prefix test is case-sensitive: only URLs starting with exactly jdbc:mysql: take the
        // catalog path.
        if (conn.getMetaData().getURL().startsWith("jdbc:mysql:")) {
            conn.setCatalog(schema);
        } else {
            conn.setSchema(schema);
        }
    }
}
