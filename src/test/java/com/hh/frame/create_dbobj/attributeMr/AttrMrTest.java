/*
 * Integration tests for AbsAttributeMr, driven by nodes built with the node helper. They read
 * attributes for tree node types and rebuild DDL on PostgreSQL and MySQL test databases. A SQL
 * Server header check needs no connection. The database tests create their own schemas or
 * databases, drop leftovers from earlier runs first, and drop what they made at the end.
 */
package com.hh.frame.create_dbobj.attributeMr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.create_dbobj.attributeMr.mr.AbsAttributeMr;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AttrMrTest {

    private static AttrMrNode node(String name, TreeMrType type, String schema, String table) {
        // Every node here uses the same database name, dbobj_test. Schema and table are set
        // separately and may stay null for node types that do not need them.
        AttrMrNode node = new AttrMrNode(name, null, type, null, "dbobj_test");
        node.setSchemaName(schema);
        node.setTableName(table);
        return node;
    }

    private static String value(List<Map<String, String>> rows, String attribute) {
        // Picks the first row whose attribute column equals the given name and returns its value
        // column. If no row matches, the test fails with AssertionError.
        return rows.stream().filter(r -> attribute.equals(r.get("attribute"))).findFirst().orElseThrow(AssertionError::new).get("value");
    }

    /**
     * Every header column of a group is a key of its rows.
     */
    private static List<Map<String, String>> groupRows(AbsAttributeMr attr, Connection conn, AttrMrNode node) throws Exception {
        List<Map<String, String>> rows = attr.getAttribution(node, conn);
        assertTrue(node.getType() + " has no rows", !rows.isEmpty());
        assertTrue(rows.get(0).keySet().containsAll(attr.getTableHeader(node).keySet()));
        return rows;
    }

    @Test
    public void postgresAttributesAndDdl() throws Exception {
        JdbcBean bean = TestDb.pg();
        try (Connection conn = TestDb.conn(bean)) {
            // The initial drops with cascade clear both schemas left by a run that failed before
            // its final cleanup.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists at cascade", "drop schema if exists at2 cascade",
                    "create schema at", "create schema at2",
                    "create table at.t (id int primary key, name varchar(10) not null default 'x', n bigint generated always as identity, "
                            + "twice int generated always as (id * 2) stored, constraint ck check (id > 0))",
                    "create index t_name on at.t (name)", "comment on table at.t is 'it''s t'", "comment on column at.t.name is 'n'"));
            AbsAttributeMr attr = AbsAttributeMr.genAttrMr(bean);
            // The root node's 数据库 attribute is expected to be the database name the nodes were
            // built with.
            assertEquals("dbobj_test", value(attr.getAttribution(node("pg", TreeMrType.ROOT, null, null), conn), "数据库"));
            groupRows(attr, conn, node("t", TreeMrType.TABLE_GROUP, "at", null));
            groupRows(attr, conn, node("t", TreeMrType.COLUMN_GROUP, "at", "t"));
            groupRows(attr, conn, node("t", TreeMrType.CHECK_KEY_GROUP, "at", "t"));
            // The extension group must list plpgsql with is_install equal to true.
            assertTrue(groupRows(attr, conn, node("ext", TreeMrType.DATA_MODEL_EXTENSION_GROUP, null, null)).stream()
                    .anyMatch(r -> "plpgsql".equals(r.get("extension_name")) && "true".equals(r.get("is_install"))));
            assertEquals("n", value(attr.getAttribution(node("name", TreeMrType.COLUMN, "at", "t"), conn), "注释"));
            assertEquals("dbobj", value(attr.getAttribution(node("dbobj", TreeMrType.USER, null, null), conn), "用户名"));

            String ddl = attr.getCreateSql(node("t", TreeMrType.TABLE, "at", null), conn);
            // The identity column must come out as an identity clause with NOT NULL, not as a
            // default.
            assertTrue(ddl.contains("\"n\" bigint GENERATED ALWAYS AS IDENTITY NOT NULL"));
            // Moves the DDL to schema at2 by rewriting the schema name, the unquoted ON at.t index
            // target and the index name, which must be unique within the schema, and then executes
            // it.
            SqlExeUtil.executeUpdate(conn, ddl.replace("\"at\".", "\"at2\".").replace(" ON at.t ", " ON at2.t ").replace("t_name", "t_name2"));
            // Regenerating DDL from at2 must give exactly the edited text. This checks that the
            // DDL runs and that the table it builds reproduces the same DDL.
            assertEquals(ddl.replace("\"at\".", "\"at2\".").replace(" ON at.t ", " ON at2.t ").replace("t_name", "t_name2"),
                    attr.getCreateSql(node("t", TreeMrType.TABLE, "at2", null), conn));
            // A check constraint is emitted as a separate ALTER TABLE with the stored expression.
            assertEquals("ALTER TABLE \"at\".\"t\" ADD CONSTRAINT \"ck\" CHECK (id > 0);",
                    attr.getCreateSql(node("ck", TreeMrType.CHECK_KEY, "at", "t"), conn));
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema at cascade", "drop schema at2 cascade"));
        }
    }

    @Test
    public void mysqlAttributesAndDdl() throws Exception {
        JdbcBean bean = TestDb.mysql();
        try (Connection conn = TestDb.conn(bean)) {
            // Drops and recreates atdb so that every run starts from the same table.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop database if exists atdb", "create database atdb",
                    "create table atdb.t (id int auto_increment primary key, name varchar(10) comment 'n', unique key uk (name desc))"));
            AbsAttributeMr attr = AbsAttributeMr.genAttrMr(bean);
            groupRows(attr, conn, node("t", TreeMrType.TABLE_GROUP, "atdb", null));
            groupRows(attr, conn, node("t", TreeMrType.INDEX_GROUP, "atdb", "t"));
            // Only the uk constraint is expected in the unique key group, so exactly one row must
            // come back.
            List<Map<String, String>> keys = groupRows(attr, conn, node("t", TreeMrType.UNIQUE_KEY_GROUP, "atdb", "t"));
            assertEquals(1, keys.size());
            assertEquals("uk", keys.get(0).get("constraint_name"));
            assertEquals("dbobj@localhost", value(attr.getAttribution(node("dbobj@localhost", TreeMrType.USER, null, null), conn), "用户名"));
            String ddl = attr.getCreateSql(node("t", TreeMrType.TABLE, "atdb", null), conn);
            // Switches the current database so that the DDL, run unqualified, creates t in
            // dbobj_test.
            conn.setCatalog("dbobj_test");
            SqlExeUtil.executeUpdate(conn, "drop table if exists t");
            SqlExeUtil.executeUpdate(conn, ddl);
            // The DDL read from dbobj_test must equal the DDL read from atdb, so the table DDL
            // carries no schema name.
            assertEquals(ddl, attr.getCreateSql(node("t", TreeMrType.TABLE, "dbobj_test", null), conn));
            // The descending key order and the index method must appear in the index DDL.
            assertEquals("CREATE UNIQUE INDEX `uk` ON `atdb`.`t` (`name` DESC) USING BTREE;",
                    attr.getCreateSql(node("uk", TreeMrType.INDEX, "atdb", "t"), conn));
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop table t", "drop database atdb"));
        }
    }

    @Test
    public void sqlServerUniqueKeyGroupHasConstraintHeader() {
        // The attribute manager is chosen from the URL alone, and no connection is opened.
        AbsAttributeMr attr = AbsAttributeMr.genAttrMr(new JdbcBean(null, "jdbc:sqlserver://localhost:1433;databaseName=d", "u", "p", null));
        // The comparison uses keySet order, so the header must keep these columns in this exact
        // order.
        assertEquals(Arrays.asList("name", "table_name", "schema_name", "create_time", "alter_time"),
                Arrays.asList(attr.getTableHeader(node("uk", TreeMrType.UNIQUE_KEY_GROUP, "dbo", "t")).keySet().toArray()));
    }
}
