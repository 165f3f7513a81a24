package com.hh.frame.test;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;

import java.sql.Connection;

/**
 * The two test servers that .ci/run starts; the settings come from the environment it exports.
 */
public class TestDb {

    /**
     * PostgreSQL uses the shared test settings.
     */
    public static JdbcBean pg() {
        return FrameTestUtil.getJdbcBean();
    }

    public static JdbcBean mysql() {
        // Each setting falls back to a local default when its environment variable is unset.
        return new JdbcBean("com.mysql.cj.jdbc.Driver", FrameTestUtil.env("TEST_MYSQL_URL", "jdbc:mysql://127.0.0.1:3306/dbobj_test"),
                FrameTestUtil.env("TEST_MYSQL_USER", "dbobj"), FrameTestUtil.env("TEST_MYSQL_PASSWORD", "dbobj"), "dbobj_test");
    }

    public static Connection conn(JdbcBean bean) throws Exception {
        return ConnUtil.getConn(bean);
    }
}
