/*
 * Tests AbsObjQuery, which searches a schema for objects of chosen TreeMrTypes whose names match a
 * keyword. doQuery works in the background and getDone reports when it has finished, so the helper
 * polls. Schema, table and keyword hold apostrophes to test quoting. Other tests cover a failed
 * connection, connection cleanup after the schema lookup, and a blank keyword.
 */
package com.hh.frame.create_dbobj.obj_query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class ObjQueryTest {

    /**
     * The found objects as "TYPE name/owning object", sorted
     */
    private static List<String> search(DBTypeEnum type, JdbcBean bean, String schema, String keyWord, TreeMrType... types) throws Exception {
        // getInstance takes connection settings, not a connection, and the query opens its own.
        AbsObjQuery query = AbsObjQuery.getInstance(type, bean, schema, Arrays.asList(types), keyWord);
        query.doQuery();
        // The loop polls for up to 100 × 50 ms, five seconds in all, before the assertion below
        // fails.
        for (int i = 0; i < 100 && !query.getDone(); i++) {
            Thread.sleep(50);
        }
        assertTrue(query.getDone());
        // A procedure has no owning object, so concatenating its null object_name gives
        // "key_proc/null".
        return query.getResList().stream().map(m -> m.get("type") + " " + m.get("name") + "/" + m.get("object_name"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    public void findsPostgresObjectsByName() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            // Both schemas hold an index key_idx on a table named keyed, so a search limited to
            // o'q must list it once. other_pk and other_proc are there to be left out.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists \"o'q\" cascade", "create schema \"o'q\"",
                    "create table \"o'q\".\"it's\" (id int constraint key_pk primary key)",
                    "create table \"o'q\".keyed (id int constraint other_pk primary key)",
                    "create procedure \"o'q\".key_proc() language sql as 'select 1'",
                    "create procedure \"o'q\".other_proc() language sql as 'select 1'",
                    "create index key_idx on \"o'q\".keyed (id)", "drop schema if exists oq2 cascade", "create schema oq2",
                    "create table oq2.keyed (id int)", "create index key_idx on oq2.keyed (id)"));
            assertEquals(Arrays.asList("TABLE it's/it's"), search(DBTypeEnum.pgsql, TestDb.pg(), "o'q", "it's", TreeMrType.TABLE));
            // key_pk and key_proc match the keyword, while other_pk, other_proc and the table
            // keyed do not.
            assertEquals(Arrays.asList("PRIMARY_KEY key_pk/it's", "PROCEDURE key_proc/null"),
                    search(DBTypeEnum.pgsql, TestDb.pg(), "o'q", "key_", TreeMrType.PRIMARY_KEY, TreeMrType.PROCEDURE));
            // an index of the same name in another schema is not listed again
            assertEquals(Arrays.asList("INDEX key_idx/keyed"), search(DBTypeEnum.pgsql, TestDb.pg(), "o'q", "key_", TreeMrType.INDEX));
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema \"o'q\" cascade", "drop schema oq2 cascade"));
        }
    }

    @Test
    public void findsMysqlObjectsByName() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop database if exists oqdb", "create database oqdb",
                    "create table oqdb.`it's` (id int primary key)", "create view oqdb.v_its as select * from oqdb.`it's`"));
            // All types supported for MySQL are searched, and only the table matches, since the
            // view's name holds no apostrophe.
            assertEquals(Arrays.asList("TABLE it's/it's"), search(DBTypeEnum.mysql, TestDb.mysql(), "oqdb", "it's",
                    ObjQueryUtil.getFullTypeList(DBTypeEnum.mysql).toArray(new TreeMrType[0])));
            SqlExeUtil.executeUpdate(conn, "drop database oqdb");
        }
    }

    @Test
    public void searchEndsWhenItCannotConnect() throws Exception {
        AbsObjQuery query = AbsObjQuery.getInstance(DBTypeEnum.pgsql, TestDb.pg(), "public", Arrays.asList(TreeMrType.TABLE), "t");
        // The password is replaced after getInstance so that doQuery fails to connect. The check
        // runs with no wait, so the failure must mark the query done before doQuery returns.
        query.jdbcBean = new JdbcBean(null, TestDb.pg().getDbUrl(), TestDb.pg().getUser(), "wrong password", "public");
        query.doQuery();
        assertTrue(query.getDone());
    }

    @Test
    public void schemaLookupLeavesNoConnectionOpen() throws Exception {
        JdbcBean pg = TestDb.pg();
        // The ApplicationName parameter tags every session opened with this bean, so
        // pg_stat_activity can count only those.
        JdbcBean tagged = new JdbcBean(pg.getClazz(), pg.getDbUrl() + "?ApplicationName=objquery", pg.getUser(), pg.getPassword(), "public");
        try (Connection conn = TestDb.conn(pg)) {
            AbsObjQuery.getInstance(DBTypeEnum.pgsql, tagged, "public", Arrays.asList(TreeMrType.TABLE), "t");
            String open = null;
            // The loop waits up to 50 × 100 ms for the tagged session count to reach 0.
            for (int i = 0; i < 50 && !"0".equals(open); i++) {
                Thread.sleep(100);
                open = SqlQueryUtil.selectOneColumn(conn, "select count(*) from pg_stat_activity where application_name = 'objquery'").get(0);
            }
            assertEquals("0", open);
        }
    }

    @Test
    public void blankKeywordStartsNoSearch() throws Exception {
        // With a blank keyword, doQuery starts nothing. getDone stays false and the result list
        // stays empty, so the polling helper above would spin its full five seconds and then fail.
        AbsObjQuery query = AbsObjQuery.getInstance(DBTypeEnum.pgsql, TestDb.pg(), "public", Arrays.asList(TreeMrType.TABLE), " ");
        query.doQuery();
        Thread.sleep(300);
        assertFalse(query.getDone());
        List<Map<String, String>> res = query.getResList();
        assertTrue(res.isEmpty());
    }
}
