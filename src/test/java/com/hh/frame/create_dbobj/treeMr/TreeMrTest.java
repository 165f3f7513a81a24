/*
 * Walks the object tree from AbsTreeMr for PostgreSQL and MySQL. It goes from a root node through
 * groups down to tables, columns, keys, indexes, functions and users. Each level is fetched by
 * calling getChildNode on the node above it. The test sets schema or table names on nodes before
 * descending from them. Paging depends on setPageSize together with a node's child size: a full
 * page ends in a "More" node. The tests also check right-click menus, user listing and
 * materialized view refresh.
 */
package com.hh.frame.create_dbobj.treeMr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.create_dbobj.treeMr.base.ViewType;
import com.hh.frame.create_dbobj.treeMr.mr.AbsTreeMr;
import com.hh.frame.test.FrameTestUtil;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class TreeMrTest {

    /**
     * Fetches one level and returns the first child of the given type, where a null name matches
     * any name. If none matches, an AssertionError names the type, the name and the parent's type.
     */
    private static TreeMrNode child(AbsTreeMr mr, Connection conn, TreeMrNode parent, TreeMrType type, String name) {
        return mr.getChildNode(parent, conn).stream().filter(n -> n.getType() == type && (name == null || name.equals(n.getName())))
                .findFirst().orElseThrow(() -> new AssertionError(type + " " + name + " not under " + parent.getType()));
    }

    private static List<String> names(List<TreeMrNode> nodes) {
        return nodes.stream().map(TreeMrNode::getName).collect(Collectors.toList());
    }

    @Test
    public void browsesPostgresTreeWithPages() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            // Table a has a primary key and a unique name, and b references a. The materialized
            // view and the two functions fill the other groups checked below.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists tr cascade", "create schema tr",
                    "create table tr.a (id int primary key, name text unique)", "create table tr.b (id int references tr.a)",
                    "create table tr.c (id int)", "create materialized view tr.mv as select count(*) n from tr.a",
                    "create function tr.tf() returns trigger language plpgsql as $$ begin return new; end $$",
                    "create function tr.f(x int) returns int language sql as 'select x'"));
            // The result of genTreeMr is unwrapped with get(), which the test expects to succeed
            // for this PostgreSQL bean.
            AbsTreeMr mr = AbsTreeMr.genTreeMr(FrameTestUtil.getJdbcBean()).get();
            TreeMrNode root = mr.getRootNode("pg", ViewType.USER);
            // A root node offers three menu entries, and the map keeps them in this order.
            assertEquals(Arrays.asList("连接", "断开连接", "属性"), Arrays.asList(mr.getRightMenu(root).keySet().toArray()));
            TreeMrNode model = child(mr, conn, root, TreeMrType.ROOT_DATA_MODEL, "dbobj_test");
            TreeMrNode schema = child(mr, conn, child(mr, conn, model, TreeMrType.DATA_MODEL_SCHEMA_GROUP, null), TreeMrType.SCHEMA, "tr");
            // The schema name is set on the node by the test before its groups are listed.
            schema.setSchemaName("tr");
            TreeMrNode tables = child(mr, conn, schema, TreeMrType.TABLE_GROUP, null);
            // With a page size of 2, the three tables a, b and c come back as a, b and a trailing
            // More node.
            mr.setPageSize(2);
            assertEquals(Arrays.asList("a", "b", "More"), names(mr.getChildNode(tables, conn)));
            // A child size of 2 makes the next fetch skip the two rows already shown. Only c
            // remains, and no More follows because nothing is left.
            tables.setChildSize(2);
            assertEquals(Arrays.asList("c"), names(mr.getChildNode(tables, conn)));
            // The page size is raised again so that the later listings are not cut short.
            mr.setPageSize(100);
            TreeMrNode table = child(mr, conn, tables, TreeMrType.TABLE, "a");
            table.setTableName("a");
            assertEquals(Arrays.asList("id", "name"), names(mr.getChildNode(child(mr, conn, table, TreeMrType.COLUMN_GROUP, null), conn)));
            TreeMrNode keys = child(mr, conn, table, TreeMrType.CONSTRAINT_GROUP, null);
            // PostgreSQL names the unique constraint on a.name a_name_key by its default naming
            // rule.
            assertEquals(Arrays.asList("a_name_key"), names(mr.getChildNode(child(mr, conn, keys, TreeMrType.UNIQUE_KEY_GROUP, null), conn)));
            List<TreeMrNode> funs = mr.getChildNode(child(mr, conn, schema, TreeMrType.FUNCTION_GROUP, null), conn);
            // The function group lists an ordinary function and a trigger function as two distinct
            // node types.
            assertEquals(Arrays.asList(TreeMrType.FUNCTION, TreeMrType.TRIGGER_FUNCTION), funs.stream().map(TreeMrNode::getType).collect(Collectors.toList()));
            assertEquals(Arrays.asList("mv"), names(mr.getChildNode(child(mr, conn, schema, TreeMrType.M_VIEW_GROUP, null), conn)));
            assertTrue(mr.getSchemas(conn).stream().anyMatch(row -> "tr".equals(row.get("schema_name"))));

            SqlExeUtil.executeUpdate(conn, "insert into tr.a values (1, 'x')");
            // After the insert, refreshData repopulates mv, and the count it then shows is 1.
            TreeMrUtil.refreshData(conn, "tr", "mv");
            assertEquals("1", SqlQueryUtil.selectOneColumn(conn, "select n from tr.mv").get(0));
            SqlExeUtil.executeUpdate(conn, "drop schema tr cascade");
        }
    }

    @Test
    public void browsesMysqlTree() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop database if exists trdb", "create database trdb",
                    "create table trdb.a (id int primary key, name varchar(10), unique key uk_name (name))",
                    "create table trdb.b (id int, key idx_id (id), constraint fk_a foreign key (id) references trdb.a (id))"));
            // This bean points the URL at trdb by replacing the database name in the shared MySQL
            // URL. getMysqlDbName is checked to report trdb for it.
            JdbcBean bean = new JdbcBean(null, TestDb.mysql().getDbUrl().replace("dbobj_test", "trdb"),
                    TestDb.mysql().getUser(), TestDb.mysql().getPassword(), "trdb");
            assertEquals("trdb", TreeMrUtil.getMysqlDbName(conn, bean));
            AbsTreeMr mr = AbsTreeMr.genTreeMr(bean).get();
            TreeMrNode model = child(mr, conn, mr.getRootNode("my", ViewType.USER), TreeMrType.ROOT_DATA_MODEL, "trdb");
            model.setSchemaName("trdb");
            TreeMrNode tables = child(mr, conn, model, TreeMrType.TABLE_GROUP, null);
            // A page size of 1 over tables a and b gives a followed by More.
            mr.setPageSize(1);
            assertEquals(Arrays.asList("a", "More"), names(mr.getChildNode(tables, conn)));
            TreeMrNode table = child(mr, conn, tables, TreeMrType.TABLE, "a");
            // The node found for table a is given the table name b. The column, key and index
            // listings below return b's id, fk_a and idx_id, so these listings follow the name set
            // on the node rather than the node's own name.
            table.setTableName("b");
            assertEquals(Arrays.asList("id"), names(mr.getChildNode(child(mr, conn, table, TreeMrType.COLUMN_GROUP, null), conn)));
            TreeMrNode keys = child(mr, conn, table, TreeMrType.CONSTRAINT_GROUP, null);
            assertEquals(Arrays.asList("fk_a"), names(mr.getChildNode(child(mr, conn, keys, TreeMrType.FOREIGN_KEY_GROUP, null), conn)));
            assertEquals(Arrays.asList("idx_id"), names(mr.getChildNode(child(mr, conn, table, TreeMrType.INDEX_GROUP, null), conn)));
            // The DBA view has a user group, and MySQL accounts are listed there as user@host.
            TreeMrNode admin = mr.getRootNode("my", ViewType.DBA);
            assertTrue(names(mr.getChildNode(child(mr, conn, admin, TreeMrType.ROOT_USER_GROUP, null), conn)).contains("dbobj@localhost"));
            Map<String, EventType> menu = mr.getRightMenu(table);
            assertEquals(EventType.ATTRIBUTE, menu.get("属性"));
            SqlExeUtil.executeUpdate(conn, "drop database trdb");
        }
    }

    @Test
    public void menuSeparatorsGetNumberedKeys() {
        // Each SEP entry gets a key of "-" plus a running count from 0, so repeated separators do
        // not overwrite one another. The keys keep the order of the arguments.
        Map<String, EventType> menu = TreeMrUtil.createMenuList(EventType.ADD, EventType.SEP, EventType.DELETE, EventType.SEP, EventType.REFRESH);
        assertEquals(Arrays.asList("新建", "-0", "删除", "-1", "刷新"), Arrays.asList(menu.keySet().toArray()));
    }
}
