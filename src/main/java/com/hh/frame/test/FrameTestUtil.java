/*
 * Builds the PostgreSQL connection details used by tests, with built-in defaults and schema
 * public.
 */
package com.hh.frame.test;

import com.hh.frame.common.base.JdbcBean;

/**
 * 测试用的数据库连接信息，取自环境变量 TEST_PG_URL、TEST_PG_USER、TEST_PG_PASSWORD（.ci/run 导出）
 */
public class FrameTestUtil {

    public static JdbcBean getJdbcBean() {
        return new JdbcBean("org.postgresql.Driver", env("TEST_PG_URL", "jdbc:postgresql://localhost:5432/dbobj_test"),
                env("TEST_PG_USER", "dbobj"), env("TEST_PG_PASSWORD", "dbobj"), "public");
    }

    static String env(String name, String def) {
        String value = System.getenv(name);
        // A variable that is unset or set to an empty string falls back to the default.
        return value == null || value.isEmpty() ? def : value;
    }
}
