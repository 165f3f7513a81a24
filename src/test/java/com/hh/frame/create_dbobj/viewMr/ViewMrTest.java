/*
 * Checks the view SQL builder on PostgreSQL and MySQL through a shared check routine. The routine
 * creates a view, reads its definition, replaces its query, lists its columns and compares the
 * root node's name with the database named at the end of the URL. The PostgreSQL test also covers
 * a materialized view, where the final argument is true, and the listing under a schema node.
 */
package com.hh.frame.create_dbobj.viewMr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.viewMr.mr.AbsViewMr;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

public class ViewMrTest {

    /**
     * The caller must have created vw_t where this schema's lookups can find it. The routine opens
     * a connection of its own from the bean, and the final false marks a plain view.
     */
    private static void check(JdbcBean bean, String schema) throws Exception {
        try (Connection conn = TestDb.conn(bean)) {
            AbsViewMr mr = AbsViewMr.genViewMr(bean);
            mr.createView(conn, schema, "vw_v", "select id from vw_t", false);
            assertTrue(mr.getViewDefineSql(conn, schema, "vw_v", false).contains("vw_t"));
            mr.updateView(conn, schema, "vw_v", "select id, id + 1 as next_id from vw_t", false);
            // After the update, getCols returns rows keyed by column_name in the view's column
            // order, which now includes next_id.
            assertEquals(Arrays.asList("id", "next_id"), mr.getCols(schema, "vw_v", conn).stream().map(c -> c.get("column_name"))
                    .collect(Collectors.toList()));
            TreeMrNode root = mr.getRootNode(conn);
            // The root node is named after the text following the URL's last slash. For example, a
            // URL ending in /dbobj_test gives a root named dbobj_test.
            assertEquals(bean.getDbUrl().substring(bean.getDbUrl().lastIndexOf('/') + 1), root.getName());
        }
    }

    @Test
    public void postgresViews() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists vw cascade", "create schema vw", "create table vw.vw_t (id int)"));
            check(TestDb.pg(), "vw");
            AbsViewMr mr = AbsViewMr.genViewMr(TestDb.pg());
            // vw_t is empty when the view is replaced, so count(*) is 0 and the updated query
            // yields 0 + 1 = 1. That proves the new query replaced the old one and that the view
            // holds data.
            mr.createView(conn, "vw", "vw_m", "select count(*) as n from vw_t", true);
            mr.updateView(conn, "vw", "vw_m", "select count(*) + 1 as n from vw_t", true);
            assertEquals("1", SqlQueryUtil.selectOneColumn(conn, "select n from vw.vw_m").get(0));
            TreeMrNode schema = mr.getChildNode(mr.getRootNode(conn), conn).stream().filter(n -> "vw".equals(n.getName())).findFirst()
                    .orElseThrow(AssertionError::new);
            schema.setSchemaName("vw");
            // Only vw_t is listed under the schema node, although the views vw_v and vw_m exist in
            // vw.
            assertEquals(Arrays.asList("vw_t"), mr.getChildNode(schema, conn).stream().map(TreeMrNode::getName).collect(Collectors.toList()));
            SqlExeUtil.executeUpdate(conn, "drop schema vw cascade");
        }
    }

    @Test
    public void mysqlViews() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            // Leftovers from an earlier run are removed, the view before the table it selects
            // from.
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop view if exists vw_v", "drop table if exists vw_t", "create table vw_t (id int)"));
            check(TestDb.mysql(), "dbobj_test");
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop view vw_v", "drop table vw_t"));
        }
    }
}
