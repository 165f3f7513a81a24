package com.hh.frame.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hh.frame.test.TestDb;
import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;

import java.sql.Connection;

import org.junit.Test;

public class DriverUtilTest {

    private static DBTypeEnum typeOf(String clazz, String url) {
        return DriverUtil.getDbType(new JdbcBean(clazz, url, "u", "p", null));
    }

    @Test
    public void typeFromUrlThenDriverClass() {
        assertEquals(DBTypeEnum.oracle, typeOf(null, "jdbc:oracle:thin:@localhost:1521/orcl"));
        assertEquals(DBTypeEnum.sqlserver, typeOf(null, "jdbc:jtds:sqlserver://localhost:1433/db"));
        assertEquals(DBTypeEnum.kingbase, typeOf(null, "jdbc:kingbase8://localhost:54321/db"));
        assertEquals(DBTypeEnum.pgsql, typeOf("com.mysql.cj.jdbc.Driver", "jdbc:postgresql://localhost/db"));
        assertEquals(DBTypeEnum.dm, typeOf("dm.jdbc.driver.DmDriver", "jdbc:unknown://localhost/db"));
        assertNull(typeOf("com.admin.Driver", "jdbc:unknown://localhost/db"));
        assertEquals(DBTypeEnum.oracle, DriverUtil.getOceanBaseMode("jdbc:oceanbase:oracle://localhost:2881/sys"));
        assertEquals(DBTypeEnum.mysql, DriverUtil.getOceanBaseMode("jdbc:oceanbase://localhost:2881/test"));
    }

    @Test
    public void typeOfOpenConnections() throws Exception {
        try (Connection pg = TestDb.conn(TestDb.pg()); Connection my = TestDb.conn(TestDb.mysql())) {
            assertEquals(DBTypeEnum.pgsql, DriverUtil.getDbType(pg));
            assertEquals(DBTypeEnum.mysql, DriverUtil.getDbType(my));
        }
    }
}
