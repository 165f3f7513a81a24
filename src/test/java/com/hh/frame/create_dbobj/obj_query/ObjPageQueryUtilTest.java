/*
 * Checks the paging and counting SQL that ObjPageQueryUtil wraps around a query. On live
 * PostgreSQL and MySQL servers the wrapped SQL is run; for other databases its text is compared.
 * Pages are numbered from 1: page p of size n skips (p-1)*n rows.
 */
package com.hh.frame.create_dbobj.obj_query;

import static org.junit.Assert.assertEquals;

import com.hh.frame.test.TestDb;
import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.Test;

public class ObjPageQueryUtilTest {

    private void check(JdbcBean bean, DBTypeEnum type) throws Exception {
        // Five rows, and the trailing semicolon has to be removed for the query to be wrapped.
        String sql = "select 1 as name union select 2 union select 3 union select 4 union select 5 order by 1;";
        try (Connection conn = TestDb.conn(bean)) {
            // Page 2 of size 2 skips 2 rows and returns 3 and 4.
            assertEquals(Arrays.asList("3", "4"),
                    SqlQueryUtil.selectOneColumn(conn, ObjPageQueryUtil.getPageQuerySql(type, sql, 2, 2)));
            // Page 3 of size 2 skips 4 rows, leaving only 5.
            assertEquals(Arrays.asList("5"),
                    SqlQueryUtil.selectOneColumn(conn, ObjPageQueryUtil.getPageQuerySql(type, sql, 3, 2)));
            assertEquals(Arrays.asList("5"), SqlQueryUtil.selectOneColumn(conn, ObjPageQueryUtil.getCountQuerySql(sql)));
        }
    }

    @Test
    public void pagesOnBothServers() throws Exception {
        check(TestDb.pg(), DBTypeEnum.pgsql);
        check(TestDb.mysql(), DBTypeEnum.mysql);
    }

    @Test
    public void pageSqlOfOtherDatabases() {
        // Page 3 of size 10 keeps rn from 21 to 30. The semicolon of "select 1;" is gone inside
        // the parentheses.
        assertEquals("select * from (SELECT a.*,rownum rn FROM  (select 1) a) WHERE 10*3 >= rn and (3-1)*10 < rn",
                ObjPageQueryUtil.getPageQuerySql(DBTypeEnum.oracle, "select 1;", 3, 10));
        // The row number orders by a.name, so the inner query needs a name column. Page 3 of size
        // 10 keeps ROWID 21 to 30.
        assertEquals("SELECT t.*  FROM (SELECT a.*,ROW_NUMBER() OVER(ORDER BY a.name ) AS ROWID FROM  (select 1) a) as t"
                + " where ROWID > 20 AND ROWID<= 30", ObjPageQueryUtil.getPageQuerySql(DBTypeEnum.sqlserver, "select 1", 3, 10));
        assertEquals("SELECT SKIP 20 LIMIT 10 * FROM (select 1) a",
                ObjPageQueryUtil.getPageQuerySql(DBTypeEnum.informix, "select 1", 3, 10));
    }

    @Test(expected = RuntimeException.class)
    public void unsupportedDatabaseFails() {
        // A database type with no paging form throws a RuntimeException.
        ObjPageQueryUtil.getPageQuerySql(DBTypeEnum.oceanbase, "select 1", 1, 10);
    }
}
