/*
 * Checks the SQL text that CreateDbObjUtil.getLikeStr builds by running it against a two-row
 * inline table that holds xA'bY and ABC'D.
 */
package com.hh.frame.create_dbobj;

import static org.junit.Assert.assertEquals;

import com.hh.frame.test.TestDb;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;

import org.junit.Test;

public class CreateDbObjUtilTest {

    @Test
    public void likeConditionFindsNamesWithQuotes() throws Exception {
        String from = "select name from (values ('xA''bY'), ('ABC''D')) t(name) where 1=1";
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            // With false as the first argument the match is case-sensitive and the value is found
            // inside the text, so A'b matches xA'bY but a'b matches nothing. The quote must be
            // escaped for the query to run.
            assertEquals(1, SqlQueryUtil.select(conn, from + CreateDbObjUtil.getLikeStr(false, "name", "A'b", false)).size());
            assertEquals(0, SqlQueryUtil.select(conn, from + CreateDbObjUtil.getLikeStr(false, "name", "a'b", false)).size());
            // With true, case is ignored and % stays a wildcard, so %c'd% matches only ABC'D.
            assertEquals(1, SqlQueryUtil.select(conn, from + CreateDbObjUtil.getLikeStr(true, "name", "%c'd%", false)).size());
            // With true as the last argument the condition sits between where and 1=1, so the
            // returned text must join to the condition that follows it.
            String behind = "select name from (values ('xA''bY'), ('ABC''D')) t(name) where"
                    + CreateDbObjUtil.getLikeStr(true, "name", "abc'd", true) + "1=1";
            assertEquals(1, SqlQueryUtil.select(conn, behind).size());
        }
    }
}
