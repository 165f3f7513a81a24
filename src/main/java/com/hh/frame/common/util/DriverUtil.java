/*
 * Works out the database kind from a JDBC URL, taken either from a JdbcBean or from a live
 * connection's metadata. It matches the subprotocol after jdbc: against a fixed table. It also
 * picks the OceanBase tenant mode from the same URL.
 */
package com.hh.frame.common.util;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 驱动工具：根据连接地址判断数据库类型
 */
public class DriverUtil {

    /**
     * 连接地址 jdbc:后的子协议，与数据库类型一一对应
     */
    private static final String[] NAMES = {"oracle", "mysql", "mariadb", "sqlserver", "hhdb", "postgresql", "db2", "dm",
            "oscar", "kingbase8", "informix-sqli", "oceanbase", "odps", "cirrodata"};

    /**
     * Parallel to NAMES: index i of both arrays must describe the same database, so an entry added
     * to one needs its partner at the same position in the other.
     */
    private static final DBTypeEnum[] TYPES = {DBTypeEnum.oracle, DBTypeEnum.mysql, DBTypeEnum.mariadb,
            DBTypeEnum.sqlserver, DBTypeEnum.hhdb, DBTypeEnum.pgsql, DBTypeEnum.db2, DBTypeEnum.dm, DBTypeEnum.oscar,
            DBTypeEnum.kingbase, DBTypeEnum.informix, DBTypeEnum.oceanbase, DBTypeEnum.maxcompute, DBTypeEnum.cirrodata};

    /**
     * 按连接地址判断，不认识时返回 null
     */
    public static DBTypeEnum getDbType(JdbcBean jdbcBean) {
        return getDbTypeByUrl(jdbcBean.getDbUrl());
    }

    public static DBTypeEnum getDbType(Connection conn) throws SQLException {
        return getDbTypeByUrl(conn.getMetaData().getURL());
    }

    /**
     * OceanBase 租户模式：地址中指明 oracle 的为 oracle 模式，否则为 mysql 模式
     */
    public static DBTypeEnum getOceanBaseMode(String url) {
        // Any occurrence of oracle anywhere in the URL, in any case, selects oracle; a null URL
        // gives mysql.
        return url != null && url.toLowerCase().contains("oracle") ? DBTypeEnum.oracle : DBTypeEnum.mysql;
    }

    private static DBTypeEnum getDbTypeByUrl(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        for (int i = 0; i < NAMES.length; i++) {
            // Lowercasing first makes the match case-insensitive. For example, a URL starting
            // JDBC:PostgreSQL: matches index 5 and gives pgsql; an unmatched URL falls through to
            // null.
            if (lower.startsWith("jdbc:" + NAMES[i] + ":")) {
                return TYPES[i];
            }
        }
        return null;
    }
}
