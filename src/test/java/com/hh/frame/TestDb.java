package com.hh.frame;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;

import java.sql.Connection;

/**
 * The two test servers that .ci/run starts; the settings come from the environment it exports.
 */
public class TestDb {

    public static JdbcBean pg() {
        return new JdbcBean("org.postgresql.Driver", env("TEST_PG_URL", "jdbc:postgresql://localhost:5432/dbobj_test"),
                env("TEST_PG_USER", "dbobj"), env("TEST_PG_PASSWORD", "dbobj"), "public");
    }

    public static JdbcBean mysql() {
        return new JdbcBean("com.mysql.cj.jdbc.Driver", env("TEST_MYSQL_URL", "jdbc:mysql://127.0.0.1:3306/dbobj_test"),
                env("TEST_MYSQL_USER", "dbobj"), env("TEST_MYSQL_PASSWORD", "dbobj"), "dbobj_test");
    }

    public static Connection conn(JdbcBean bean) throws Exception {
        return ConnUtil.getConn(bean);
    }

    private static String env(String name, String def) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? def : value;
    }
}
