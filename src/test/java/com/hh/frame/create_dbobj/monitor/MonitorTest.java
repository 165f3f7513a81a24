/*
 * Tests the database session monitor. A helper starts a five-second sleep on a second connection
 * and finds that session in getData by its server-side id. It then ends the session through
 * endProcess and checks that the sleep failed. The Postgres test also holds a table lock in an
 * open transaction so the lock appears in getLockData.
 */
package com.hh.frame.create_dbobj.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.swingui.view.tab.HTabRowBean;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

public class MonitorTest {

    /**
     * Runs a long query on a second connection, ends it through the monitor, and returns the row
     * that showed it
     */
    private static Map<String, String> endLongQuery(DBTypeEnum type, JdbcBean bean, String idKey, String sleepSql) throws Exception {
        AbsDbMonitor monitor = AbsDbMonitor.getDbMonitor(type);
        try (Connection conn = TestDb.conn(bean); Connection other = TestDb.conn(bean)) {
            // The id is read before the sleep starts, while the connection is still free for
            // another query.
            String id = SqlQueryUtil.selectOneColumn(other, type == DBTypeEnum.pgsql ? "select pg_backend_pid()" : "select connection_id()").get(0);
            // The sleep runs on another thread so this one can query the monitor meanwhile. Its
            // failure is wrapped so that it completes the future exceptionally.
            CompletableFuture<Void> sleeping = CompletableFuture.runAsync(() -> {
                try {
                    SqlQueryUtil.select(other, sleepSql);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // Two seconds let the five-second sleep reach the server before the session list is
            // read.
            Thread.sleep(2000);
            List<Map<String, String>> rows = monitor.getData(conn, bean, false);
            // Rows are matched by the session id column as a string: "pid" on Postgres, "id" on
            // MySQL.
            Map<String, String> row = rows.stream().filter(r -> id.equals(r.get(idKey))).findFirst().orElseThrow(AssertionError::new);
            assertTrue(row.keySet().containsAll(monitor.getColumns(false).keySet()));
            monitor.endProcess(conn, Collections.singletonList(new HTabRowBean(row)));
            // handle turns the outcome into true only if the future failed. get() waits, so this
            // returns once the kill ends the sleep, or after the full five seconds with false.
            assertTrue(sleeping.handle((v, e) -> e != null).get());
            return row;
        }
    }

    @Test
    public void postgresSessionsAndLocks() throws Exception {
        Map<String, String> row = endLongQuery(DBTypeEnum.pgsql, TestDb.pg(), "pid", "select pg_sleep(5)");
        assertEquals("select pg_sleep(5)", row.get("runsql"));
        AbsDbMonitor monitor = AbsDbMonitor.getDbMonitor(DBTypeEnum.pgsql);
        try (Connection conn = TestDb.conn(TestDb.pg()); Connection other = TestDb.conn(TestDb.pg())) {
            SqlExeUtil.executeUpdate(conn, "create table if not exists mon_t (id int)");
            // With autocommit off, the lock stays held until the rollback at the end.
            other.setAutoCommit(false);
            SqlExeUtil.executeUpdate(other, "lock table mon_t in exclusive mode");
            String pid = SqlQueryUtil.selectOneColumn(other, "select pg_backend_pid()").get(0);
            Map<String, String> lock = monitor.getLockData(conn).stream().filter(r -> pid.equals(r.get("pid"))).findFirst()
                    .orElseThrow(AssertionError::new);
            assertTrue(lock.keySet().containsAll(monitor.getLockColumns().keySet()));
            // With its flag set to true, the listing has to include the locking session, which
            // sits idle in its transaction.
            assertTrue(monitor.getData(conn, TestDb.pg(), true).stream().anyMatch(r -> pid.equals(r.get("pid"))));
            other.rollback();
        }
    }

    @Test
    public void mysqlSessions() throws Exception {
        Map<String, String> row = endLongQuery(DBTypeEnum.mysql, TestDb.mysql(), "id", "select sleep(5)");
        // On MySQL the running statement appears under "info".
        assertEquals("select sleep(5)", row.get("info"));
    }
}
