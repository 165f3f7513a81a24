/*
 * Round-trips trigger definitions through the trigger SQL builders. A helper fills in a row-level,
 * enabled table trigger named tr. The PostgreSQL test creates it and reads it back with
 * getTriggerInfo. It then changes the events, the enable state and the comment through
 * getTriggerUpdateSql(new, old), rereading after each change. It finally adds an INSTEAD OF
 * trigger on a view. The MySQL test creates a trigger from an inline body and shows that it fires.
 */
package com.hh.frame.create_dbobj.triggerMr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.triggerMr.base.Trigger;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerEvent;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerFire;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerFor;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerType;
import com.hh.frame.create_dbobj.triggerMr.mr.AbsTriggerMr;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TriggerMrTest {

    /**
     * Every trigger built here shares the name tr, fires per row and starts enabled. Its type is
     * TABLE unless a caller changes it afterwards, as the view case does.
     */
    private static Trigger trigger(String schema, String table, TriggerFire fire, TriggerEvent... events) {
        Trigger trigger = new Trigger();
        trigger.setName("tr");
        trigger.setType(TriggerType.TABLE);
        trigger.setFire(fire);
        trigger.setForEach(TriggerFor.ROW);
        trigger.setEvent(Arrays.asList(events));
        trigger.setSchemaName(schema);
        trigger.setTableName(table);
        trigger.setEnable(true);
        return trigger;
    }

    @Test
    public void postgresTriggerRoundTrip() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            // Dropping column b leaves c with attribute number 3 while it is the second live
            // column. The read-back of ["c"] below therefore checks the column lookup across that
            // gap.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists tg cascade", "create schema tg",
                    "create table tg.t (a int, b int, c int)", "alter table tg.t drop column b", "create view tg.v as select a from tg.t",
                    "create function tg.tf() returns trigger language plpgsql as $$ begin return new; end $$"));
            AbsTriggerMr mr = AbsTriggerMr.genTriggerMr(DBTypeEnum.pgsql);
            Trigger old = trigger("tg", "t", TriggerFire.BEFORE, TriggerEvent.UPDATE);
            old.setColumns(Collections.singletonList("c"));
            old.setFunSchema("tg");
            old.setFunName("tf");
            old.setComment("it's");
            // Two function arguments are given, and tgnargs of 2 after the update shows they were
            // kept.
            old.setFunParam("a, b");
            SqlExeUtil.executeUpdate(conn, mr.getTriggerCreateSql(old));
            Trigger read = mr.getTriggerInfo(conn, "tr", "t", "tg");
            assertEquals(Collections.singletonList("c"), read.getColumns());
            assertEquals("it's", read.getComment());

            read.setEvent(Arrays.asList(TriggerEvent.INSERT, TriggerEvent.UPDATE));
            read.setEnable(false);
            // The update SQL is derived from the edited read-back compared with the original
            // definition. The disabled state shows in pg_trigger as tgenabled D.
            SqlExeUtil.executeUpdate(conn, mr.getTriggerUpdateSql(read, old));
            assertEquals(Arrays.asList("D"), SqlQueryUtil.selectOneColumn(conn, "select tgenabled from pg_trigger where tgname = 'tr'"));
            assertEquals(Arrays.asList(TriggerEvent.INSERT, TriggerEvent.UPDATE), mr.getTriggerInfo(conn, "tr", "t", "tg").getEvent());
            assertEquals(Arrays.asList("2"), SqlQueryUtil.selectOneColumn(conn, "select tgnargs from pg_trigger where tgname = 'tr'"));
            Trigger cleared = mr.getTriggerInfo(conn, "tr", "t", "tg");
            cleared.setComment("");
            // The new state has an empty comment and the old state is read fresh from the server.
            // Reading the trigger back afterwards gives null, not an empty string.
            SqlExeUtil.executeUpdate(conn, mr.getTriggerUpdateSql(cleared, mr.getTriggerInfo(conn, "tr", "t", "tg")));
            assertNull(mr.getTriggerInfo(conn, "tr", "t", "tg").getComment());

            // The helper already sets FOR EACH ROW, which PostgreSQL requires for an INSTEAD OF
            // trigger on a view.
            Trigger onView = trigger("tg", "v", TriggerFire.INSTEAD_OF, TriggerEvent.INSERT);
            onView.setType(TriggerType.VIEW);
            onView.setFunSchema("tg");
            onView.setFunName("tf");
            SqlExeUtil.executeUpdate(conn, mr.getTriggerCreateSql(onView));
            assertEquals(TriggerFire.INSTEAD_OF, mr.getTriggerInfo(conn, "tr", "v", "tg").getFire());
            SqlExeUtil.executeUpdate(conn, "drop schema tg cascade");
        }
    }

    @Test
    public void mysqlTriggerCreate() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop table if exists tg_t", "create table tg_t (name varchar(10))"));
            Trigger trigger = trigger("dbobj_test", "tg_t", TriggerFire.BEFORE, TriggerEvent.INSERT);
            // For MySQL the body is given inline through setDefine instead of a function
            // reference. The upper-cased value read after the insert proves the BEFORE INSERT
            // trigger ran.
            trigger.setDefine("SET NEW.name = UPPER(NEW.name)");
            SqlExeUtil.executeUpdate(conn, AbsTriggerMr.genTriggerMr(DBTypeEnum.mysql).getTriggerCreateSql(trigger));
            SqlExeUtil.executeUpdate(conn, "insert into tg_t values ('ab')");
            assertEquals(Arrays.asList("AB"), SqlQueryUtil.selectOneColumn(conn, "select name from tg_t"));
            SqlExeUtil.executeUpdate(conn, "drop table tg_t");
        }
    }
}
