/*
 * Runs data-changing SQL through plain statements, closing each statement but leaving the
 * connection open.
 */
package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * 执行更新语句
 */
public class SqlExeUtil {

    public static int executeUpdate(Connection conn, String sql) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            return stmt.executeUpdate(sql);
        }
    }

    /**
     * 依次逐条执行多条语句（如 create database 不能放在一个事务里），空白语句跳过
     */
    public static void batchExecute(Connection conn, List<String> sqls) throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            for (String sql : sqls) {
                // One statement object runs the list in order. The first failure throws and skips
                // the rest, without undoing the statements already run.
                if (!sql.trim().isEmpty()) {
                    stmt.execute(sql);
                }
            }
        }
    }
}
