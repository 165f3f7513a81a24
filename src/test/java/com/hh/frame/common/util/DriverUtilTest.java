/*
 * Checks that DriverUtil derives the database type from the JDBC URL alone.
 */
package com.hh.frame.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;

import org.junit.Test;

public class DriverUtilTest {

    private static DBTypeEnum typeOf(String url) {
        // The driver class and schema are null, so the type can only come from the URL.
        return DriverUtil.getDbType(new JdbcBean(null, url, "u", "p", null));
    }

    @Test
    public void typeFromUrl() {
        assertEquals(DBTypeEnum.kingbase, typeOf("jdbc:kingbase8://localhost:54321/db"));
        // An unrecognized URL prefix is expected to give null rather than a default type.
        assertNull(typeOf("jdbc:unknown://localhost/db"));
        // The mode follows the URL: an :oracle segment gives oracle, and without it the result is
        // mysql.
        assertEquals(DBTypeEnum.oracle, DriverUtil.getOceanBaseMode("jdbc:oceanbase:oracle://localhost:2881/sys"));
        assertEquals(DBTypeEnum.mysql, DriverUtil.getOceanBaseMode("jdbc:oceanbase://localhost:2881/test"));
    }
}
