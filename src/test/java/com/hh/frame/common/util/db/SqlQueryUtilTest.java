/*
 * Exercises the SqlQueryUtil read helpers against a scratch table on the test PostgreSQL database.
 * It covers key case, string conversion, nulls, first row, first column and empty results.
 */
package com.hh.frame.common.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hh.frame.test.TestDb;
import com.hh.frame.common.base.DBTypeEnum;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SqlQueryUtilTest {

    @Test
    public void queriesOnPostgres() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            // Drops any leftover table first, because a failed earlier run stops before the final
            // drop.
            SqlExeUtil.executeUpdate(conn, "drop table if exists sq_t");
            SqlExeUtil.batchExecute(conn, Arrays.asList("create table sq_t (ID int, Val varchar(20))",
                    "", "insert into sq_t values (1, " + SqlStrUtil.dealSingleQuote(DBTypeEnum.pgsql, "a'b\\c") + ")",
                    "insert into sq_t values (2, null)"));
            String sql = "select ID as \"ID\", Val as \"Val\" from sq_t order by 1";
            List<Map<String, Object>> rows = SqlQueryUtil.select(conn, sql);
            assertEquals(2, rows.size());
            // The alias Val comes back under the lowercase key val from select.
            assertEquals("a'b\\c", rows.get(0).get("val"));
            // Passing true to select keeps the alias case.
            assertTrue(SqlQueryUtil.select(true, conn, sql).get(0).containsKey("Val"));
            // In the string-map form a SQL null stays null rather than becoming text.
            assertNull(SqlQueryUtil.selectStrMapList(conn, sql).get(1).get("val"));
            assertEquals("1", SqlQueryUtil.selectOneStrMap(conn, sql).get("id"));
            // A PostgreSQL boolean true is expected as the text t.
            assertEquals("t", SqlQueryUtil.selectOneStrMap(conn, "select ID = 1 as b from sq_t order by ID").get("b"));
            // selectOneColumn takes the first column of every row in order, as strings.
            assertEquals(Arrays.asList("1", "2"), SqlQueryUtil.selectOneColumn(conn, sql));
            String none = "select * from sq_t where ID = 3";
            // No matching rows give an empty map, not null.
            assertTrue(SqlQueryUtil.selectOne(conn, none).isEmpty());
            assertTrue(SqlQueryUtil.selectOneStrMap(conn, none).isEmpty());
            assertFalse(SqlQueryUtil.existData(conn, none));
            assertTrue(SqlQueryUtil.existData(conn, sql));
            SqlExeUtil.executeUpdate(conn, "drop table sq_t");
        }
    }
}
