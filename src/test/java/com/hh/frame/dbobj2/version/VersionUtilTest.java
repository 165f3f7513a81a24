/*
 * Checks version detection against two live test servers and checks that an unreachable server
 * raises an error. Each check compares the parsed VersionBean with the raw version string the
 * server itself reports.
 */
package com.hh.frame.dbobj2.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.test.TestDb;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;

import org.junit.Test;

public class VersionUtilTest {

    private void check(JdbcBean bean, String versionSql) throws Exception {
        VersionBean version = VersionUtil.getDbVersion(bean);
        try (Connection conn = TestDb.conn(bean)) {
            String text = SqlQueryUtil.selectOneColumn(conn, versionSql).get(0);
            // The server text must start with the major version and a dot, so a server reporting
            // "15.4" passes only when getBigVer() gives 15.
            assertTrue(text, text.startsWith(version.getBigVer() + "."));
            // Only the part of the version text before the first space or hyphen must appear in
            // the server's string.
            assertTrue(text.contains(version.getVersionText().split("[ -]")[0]));
        }
    }

    @Test
    public void versionOfBothServers() throws Exception {
        check(TestDb.pg(), "show server_version");
        check(TestDb.mysql(), "select version()");
    }

    @Test(expected = IllegalStateException.class)
    public void unreachableServerFails() {
        // The test expects a failed connection to surface as IllegalStateException.
        VersionUtil.getDbVersion(new JdbcBean(null, "jdbc:postgresql://localhost:1/none", "u", "p", null));
    }
}
