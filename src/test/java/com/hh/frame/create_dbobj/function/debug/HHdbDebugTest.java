package com.hh.frame.create_dbobj.function.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class HHdbDebugTest {

    @Test
    public void stepsThroughAFunction() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists dbg cascade", "create schema dbg",
                    "create function dbg.f(a int) returns int language plpgsql as $$\ndeclare\n  x int := a;\nbegin\n"
                            + "  x := x + 1;\n  x := x * 2;\n  return x;\nend $$"));
            String oid = SqlQueryUtil.selectOneColumn(conn, "select 'dbg.f'::regproc::oid").get(0);
            // The debugger gets the connection settings and the function's OID, not conn, so it
            // works on connections of its own.
            HHdbDebug debug = new HHdbDebug(TestDb.pg(), oid);
            try {
                debug.runProc("select dbg.f(3) as r /* 100% */");
                assertTrue(debug.getSource().contains("x := x * 2;"));
                // A single step has to return a value above zero.
                assertTrue(debug.stepOver() > 0);
                debug.setBreakPoints(Collections.singletonList(7));
                assertTrue(debug.getBreakPoints().contains(7));
                debug.contineGo();
                assertEquals("8", debug.getVarValue("x"));
                assertTrue(debug.getVarNames().stream().anyMatch(v -> "x".equals(v.get("name")) && "integer".equals(v.get("type"))));
                // The top stack entry names the function by its signature and reports the
                // breakpoint line.
                assertEquals(Arrays.asList("dbg.f(integer)", "7"), Arrays.asList(debug.getStack().get(0).get("name"), debug.getStack().get(0).get("row")));
                debug.rmBreakPoints(Collections.singletonList(7));
                assertTrue(!debug.getBreakPoints().contains(7));
            } finally {
                try {
                    debug.stop();
                } catch (SQLException e) {
                    // aborting the target also ends the debugger's session with it
                }
                // close runs even when stop throws, because the exception is caught above it.
                debug.close();
            }
            // The pause gives the server time to end the aborted call before pg_stat_activity is
            // read.
            Thread.sleep(300);
            // No active session may still be running the debugged call.
            assertTrue(!SqlQueryUtil.existData(conn, "select 1 from pg_stat_activity where state = 'active' and query like 'select dbg.f%'"));
            SqlExeUtil.executeUpdate(conn, "drop schema dbg cascade");
        }
    }
}
