/*
 * Checks the sequence SQL builders against a live PostgreSQL server, and checks Oracle output as
 * plain text. The PostgreSQL test runs one full lifecycle. It builds create SQL from an EnumMap of
 * SeqItem values and runs it, then reads the sequence back with getSeqInfo. It then derives change
 * SQL from a changed copy of that read-back map, and finally renames and drops the sequence. The
 * Oracle test compares generated strings only, so it needs no connection.
 */
package com.hh.frame.create_dbobj.sequenceMr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

public class SeqMrTest {

    @Test
    public void postgresSequenceLifecycle() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            // Both schemas are dropped and recreated so that objects left by an earlier failed run
            // cannot clash. The table sq.t and its id column are the ones the sequence is tied to
            // later, when is_owner becomes true.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists sq cascade", "drop schema if exists sq2 cascade",
                    "create schema sq2", "create table sq2.t (x int)", "create schema sq", "create table sq.t (id int)"));
            HHdbSeqMr mr = new HHdbSeqMr(DBTypeEnum.pgsql);
            Map<SeqItem, String> data = new EnumMap<>(SeqItem.class);
            data.put(SeqItem.increment, "1");
            data.put(SeqItem.start_value, "1");
            data.put(SeqItem.min_value, "1");
            data.put(SeqItem.max_value, "100");
            data.put(SeqItem.cache, "1");
            // The flag goes in as "true" but is read back below as "t", so create input and
            // read-back output spell the same boolean differently.
            data.put(SeqItem.is_cycle, "true");
            data.put(SeqItem.is_owner, "false");
            // The apostrophe makes the generated SQL quote the comment correctly; reading back the
            // exact text proves the quoting held.
            data.put(SeqItem.comment, "it's");
            SqlExeUtil.executeUpdate(conn, mr.getAddSeqSql(data, "sq", "S1"));
            Map<SeqItem, String> old = mr.getSeqInfo("sq", "S1", conn);
            assertEquals("t", old.get(SeqItem.is_cycle));
            assertEquals("it's", old.get(SeqItem.comment));

            // The changed map starts as a copy of what the database reported. This way
            // getDesignSeqSql sees only the fields put below as different from old.
            Map<SeqItem, String> changed = new EnumMap<>(old);
            changed.put(SeqItem.increment, "2");
            changed.put(SeqItem.last_value, "5");
            changed.put(SeqItem.is_owner, "true");
            changed.put(SeqItem.table_name, "t");
            changed.put(SeqItem.column_name, "id");
            // The result is a map keyed by the names of SeqItem.updateSQL and SeqItem.selectSQL.
            // The update runs first and the select afterwards, and last_value is asserted only
            // after both have run.
            Map<String, String> design = mr.getDesignSeqSql(changed, old, "sq", "S1");
            SqlExeUtil.executeUpdate(conn, design.get(SeqItem.updateSQL.name()));
            SqlQueryUtil.select(conn, design.get(SeqItem.selectSQL.name()));
            Map<SeqItem, String> info = mr.getSeqInfo("sq", "S1", conn);
            assertEquals(Arrays.asList("2", "t", "id", "5"), Arrays.asList(info.get(SeqItem.increment), info.get(SeqItem.table_name),
                    info.get(SeqItem.column_name), info.get(SeqItem.last_value)));

            // getRenameSeqSql returns a format template with the new name left open, and "s2"
            // fills it. The drop that follows names s2, so it succeeds only if the rename took
            // effect.
            SqlExeUtil.executeUpdate(conn, String.format(mr.getRenameSeqSql("sq", "S1"), "s2"));
            SqlExeUtil.executeUpdate(conn, mr.getDeleteSeqSql("sq", "s2"));
            // Neither the old mixed-case name nor the new one may remain in pg_class.
            assertTrue(!SqlQueryUtil.existData(conn, "select 1 from pg_class where relname in ('S1', 's2')"));
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema sq cascade", "drop schema sq2 cascade"));
        }
    }

    @Test
    public void oracleSequenceFlags() {
        Map<SeqItem, String> data = new EnumMap<>(SeqItem.class);
        data.put(SeqItem.increment, "1");
        data.put(SeqItem.is_cycle, "Y");
        data.put(SeqItem.order, "N");
        // Only increment, is_cycle "Y" and order "N" are set here. The expected text holds CYCLE
        // and NOCACHE, while order "N" adds no clause of its own.
        assertEquals("CREATE SEQUENCE \"S\".\"q1\"\n INCREMENT BY 1\n CYCLE \n NOCACHE  ", new OracleSeqMr().getAddSeqSql(data, "S", "q1"));
        data.put(SeqItem.min_value, "1");
        data.put(SeqItem.max_value, "9");
        data.put(SeqItem.cache, "");
        // data now plays the old state, and changed differs from it only in increment. The
        // expected ALTER therefore holds just INCREMENT BY 2: the empty cache and the unchanged
        // bounds add nothing.
        Map<SeqItem, String> changed = new EnumMap<>(data);
        changed.put(SeqItem.increment, "2");
        assertEquals("ALTER SEQUENCE \"S\".\"q1\"\n INCREMENT BY 2",
                new OracleSeqMr().getDesignSeqSql(changed, data, "S", "q1").get(SeqItem.updateSQL.name()));
    }
}
