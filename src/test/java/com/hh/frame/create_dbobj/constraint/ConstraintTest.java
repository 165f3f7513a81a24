/*
 * Integration tests for the constraint and index builders on PostgreSQL and MySQL. Constraints are
 * described by ConstModel values, created in one call to saveConstraint, checked in the system
 * catalogs, and removed by delConst using the tree type name. Indexes go through addIndex and
 * delIndex in the same way. Column lists and keywords are passed as finished SQL fragments, such
 * as "(\"id\")" and " PRIMARY KEY ", so the model carries text rather than structured values.
 */
package com.hh.frame.create_dbobj.constraint;

import static org.junit.Assert.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.index.Index;
import com.hh.frame.create_dbobj.index.IndexEnum;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Constraints and indexes, which are saved and deleted the same way
 */
public class ConstraintTest {

    private static ConstModel model(String schema, String table, String name, String type, String columns) {
        ConstModel model = new ConstModel();
        model.setSchema(schema);
        model.setTableName(table);
        model.setConstName(name);
        model.setConstType(type);
        model.setColumns(columns);
        model.setLinkBreak("\n");
        return model;
    }

    @Test
    public void postgresConstraintsAndIndexes() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists ct cascade", "create schema ct",
                    "create table ct.p (id int not null)", "create table ct.c (pid int)"));
            Constraint constraint = new Constraint(DBTypeEnum.pgsql, conn);
            // The referenced table is passed already quoted and without a schema. The ON DELETE
            // action is the bare keyword.
            ConstModel fk = model("ct", "c", "fk_p", " FOREIGN KEY ", "(\"pid\")");
            fk.setForeTableName("\"p\"");
            fk.setForeTableColumns("(\"id\")");
            fk.setOnDelete("CASCADE");
            // The primary key comes first in the list. Postgres refuses a foreign key unless the
            // referenced columns already have a unique or primary key constraint, so pk_p must
            // exist before fk_p is created.
            constraint.saveConstraint(Arrays.asList(model("ct", "p", "pk_p", " PRIMARY KEY ", "(\"id\")"), fk));
            // Sorted by name, fk_p comes before pk_p.
            assertEquals(Arrays.asList("fk_p", "pk_p"), SqlQueryUtil.selectOneColumn(conn,
                    "select conname from pg_constraint where connamespace = 'ct'::regnamespace order by 1"));
            constraint.delConst(TreeMrType.FOREIGN_KEY.name(), "ct", "c", "fk_p");

            Index index = new Index(conn, DBTypeEnum.pgsql);
            // The mixed-case name must be quoted to keep its case. The regclass lookup below uses
            // the quoted form "C_Pid" and would not find a case-folded name. The comment again
            // holds an apostrophe.
            index.addIndex("ct", "C_Pid", "c", "pid", IndexEnum.BTREE_NORMAL, "it's");
            assertEquals("it's", SqlQueryUtil.selectOneColumn(conn, "select obj_description('ct.\"C_Pid\"'::regclass, 'pg_class')").get(0));
            index.delIndex("ct", "c", "C_Pid", new ArrayList<>());
            // Postgres creates no index for a foreign key, so once C_Pid is dropped only the
            // primary key's index is left.
            assertEquals(Arrays.asList("pk_p"), SqlQueryUtil.selectOneColumn(conn,
                    "select relname from pg_class where relnamespace = 'ct'::regnamespace and relkind = 'i'"));
            SqlExeUtil.executeUpdate(conn, "drop schema ct cascade");
        }
    }

    @Test
    public void mysqlConstraintsAndIndexes() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop table if exists ct_t", "create table ct_t (id int)"));
            Constraint constraint = new Constraint(DBTypeEnum.mysql, conn);
            constraint.saveConstraint(Collections.singletonList(model("dbobj_test", "ct_t", "ck_id", " CHECK ", "(\"id\" > 0)")));
            // The same count query is run before and after the drop.
            String checks = "select count(*) from information_schema.table_constraints where table_name = 'ct_t' and constraint_type = 'CHECK'";
            assertEquals("1", SqlQueryUtil.selectOneColumn(conn, checks).get(0));
            // The drops name the table's database, so they work from a connection on another one
            conn.setCatalog("mysql");
            constraint.delConst(TreeMrType.CHECK_KEY.name(), "dbobj_test", "ct_t", "ck_id");
            assertEquals("0", SqlQueryUtil.selectOneColumn(conn, checks).get(0));

            Index index = new Index(conn, DBTypeEnum.mysql);
            // A null comment is passed here, and the check below expects it to end up as an empty
            // index_comment.
            index.addIndex("dbobj_test", "ct_id", "ct_t", "id", IndexEnum.BTREE_NORMAL, null);
            assertEquals(Arrays.asList(""), SqlQueryUtil.selectOneColumn(conn,
                    "select index_comment from information_schema.statistics where table_name = 'ct_t' and index_name = 'ct_id'"));
            index.delIndex("dbobj_test", "ct_t", "ct_id", new ArrayList<>());
            // The table is qualified because the connection's catalog was switched to mysql
            // earlier.
            SqlExeUtil.executeUpdate(conn, "drop table dbobj_test.ct_t");
        }
    }
}
