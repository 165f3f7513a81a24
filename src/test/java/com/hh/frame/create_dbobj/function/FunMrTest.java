/*
 * Tests for the function and procedure handlers that AbsFunMr.genFunMr picks from a TreeMrNode.
 * They read DDL back and recreate the object from it, list input parameters, and on Postgres check
 * a PL/pgSQL body. On Postgres the node id is the object's OID. On MySQL the id is null, so the
 * name and schema have to identify the function. The DB2 test needs no server: it overrides
 * getCreateSql to feed text straight to the parameter parser.
 */
package com.hh.frame.create_dbobj.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.function.mr.AbsFunMr;
import com.hh.frame.create_dbobj.function.mr.Db2FunMr;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class FunMrTest {

    private static AbsFunMr funMr(DBTypeEnum type, Connection conn, String schema, String name, String oidSql) throws Exception {
        // Without a query the node id stays null.
        String id = oidSql == null ? null : SqlQueryUtil.selectOneColumn(conn, oidSql).get(0);
        TreeMrNode node = new TreeMrNode(name, id, TreeMrType.FUNCTION, "function.png");
        node.setSchemaName(schema);
        return AbsFunMr.genFunMr(type, node);
    }

    @Test
    public void postgresFunctions() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists fn cascade", "create schema fn",
                    "create function fn.fx(a int, out b text) language plpgsql as $$ begin b := a::text || '%'; end $$",
                    "create function fn.bad() returns int language plpgsql as $$ begin return no_such_column; end $$",
                    "create function fn.fs(x int) returns int language sql as 'select x'",
                    "create function fn.fd(int, character varying, b text default 'x,y') returns int language sql as 'select 1'"));
            AbsFunMr fx = funMr(DBTypeEnum.pgsql, conn, "fn", "fx", "select 'fn.fx'::regproc::oid");
            assertTrue(fx.getDataType().contains("int2"));
            String ddl = fx.getCreateSql(conn);
            // The function is recreated from its own DDL. fn.fx(5) then returning 5% shows that
            // the body, including the % sign, came through intact.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop function fn.fx", ddl));
            assertEquals("5%", SqlQueryUtil.selectOneColumn(conn, "select fn.fx(5)").get(0));
            // The recreated function has a new OID, so the handler is built again and the stale id
            // is not reused.
            fx = funMr(DBTypeEnum.pgsql, conn, "fn", "fx", "select 'fn.fx'::regproc::oid");
            // Only a is listed; the OUT parameter b is left out.
            assertEquals(Collections.singletonMap("a", "integer"), fx.getFunInPar(conn));
            // A clean function yields the text that getLang returns for the key "inerrancy".
            assertEquals(fx.getLang("inerrancy"), fx.checkFunction(conn));
            // Unnamed parameters are keyed $1 and $2 by position. The named b keeps its name, and
            // the comma inside its default 'x,y' must not split the parameter list.
            assertEquals(Map.of("$1", "integer", "$2", "character varying", "b", "text"), funMr(DBTypeEnum.pgsql, conn, "fn", "fd", "select 'fn.fd'::regproc::oid").getFunInPar(conn));
            assertTrue(funMr(DBTypeEnum.pgsql, conn, "fn", "bad", "select 'fn.bad'::regproc::oid").checkFunction(conn).contains("no_such_column"));
            try {
                // For a language sql function, checkFunction throws. Its message is the
                // "inerrancy2" text, and reaching fail means no exception was thrown.
                funMr(DBTypeEnum.pgsql, conn, "fn", "fs", "select 'fn.fs'::regproc::oid").checkFunction(conn);
                fail("an SQL function is not checked");
            } catch (Exception e) {
                assertEquals(fx.getLang("inerrancy2"), e.getMessage());
            }
            SqlExeUtil.executeUpdate(conn, "drop schema fn cascade");
        }
    }

    @Test
    public void db2ParametersFromCreateText() throws Exception {
        // DECIMAL(10,2) puts a comma inside parentheses. c has no mode and is counted as input,
        // while b is OUT and is left out.
        String[] text = {"CREATE PROCEDURE S.P(IN a DECIMAL(10,2), OUT b INT, c DECIMAL(5, 1)) Language SQL Begin END"};
        // The one-element array lets the test change the text the anonymous subclass returns
        // between the two checks.
        AbsFunMr mr = new Db2FunMr(new TreeMrNode("P", "1", TreeMrType.PROCEDURE, "procedure.png")) {
            @Override
            public String getCreateSql(Connection sbox) {
                return text[0];
            }
        };
        assertEquals(Map.of("a", "DECIMAL(10,2)", "c", "DECIMAL(5, 1)"), mr.getFunInPar(null));
        // With no parameter list in the text, the result is an empty map.
        text[0] = "CREATE PROCEDURE S.P BEGIN END";
        assertEquals(Map.of(), mr.getFunInPar(null));
    }

    @Test
    public void mysqlFunctions() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop function if exists fn_f", "create function fn_f(a int) returns int deterministic return a + 1"));
            AbsFunMr mr = funMr(DBTypeEnum.mysql, conn, "dbobj_test", "fn_f", null);
            String ddl = mr.getCreateSql(conn);
            // The DDL is run without its last character, and reading it back at the next line
            // gives the same text. So getCreateSql adds that character itself.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop function fn_f", ddl.substring(0, ddl.length() - 1)));
            assertEquals(ddl, mr.getCreateSql(conn));
            assertEquals(Collections.singletonMap("a", "int"), mr.getFunInPar(conn));
            SqlExeUtil.executeUpdate(conn, "drop function fn_f");
        }
    }
}
