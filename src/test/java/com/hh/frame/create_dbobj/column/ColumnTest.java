/*
 * Integration tests that run the column editor against live PostgreSQL and MySQL servers. Each
 * test creates a throwaway schema or table, adds a column from a generated script, and reads its
 * properties back with getColumnProp. It then edits a copy of those properties, turns the old and
 * new maps into an update script, runs it, and checks the catalog. The map from getColumnProp
 * serves both as the "old" input to getUpdateSql and, copied through changed, as the base of the
 * "new" one. Leftovers from an earlier run are removed by the "if exists" drop at the start of
 * each test.
 */
package com.hh.frame.create_dbobj.column;

import static org.junit.Assert.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ColumnTest {

    /**
     * The statements of a column script stand on lines of their own
     */
    private static void run(Connection conn, String sql) throws Exception {
        // String.split drops trailing empty strings, so a final newline adds no entry. A blank
        // line in the middle of the script does add an empty entry, and a statement that wraps
        // onto a second line becomes two entries.
        SqlExeUtil.batchExecute(conn, Arrays.asList(sql.split("\n")));
    }

    /**
     * The copy leaves prop untouched so it can still serve as the "old" side. Keys other than the
     * five set here, such as not_null, annotation and col_type, carry over unchanged. For example,
     * changed(prop, "cl", "t", "c2", "'y'") differs from prop only where default differs.
     */
    private static Map<String, String> changed(Map<String, String> prop, String schema, String table, String col, String def) {
        Map<String, String> values = new HashMap<>(prop);
        values.put("schema", schema);
        values.put("tableName", table);
        values.put("colName", col);
        values.put("default", def);
        return values;
    }

    @Test
    public void postgresColumnLifecycle() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists cl cascade", "create schema cl", "create table cl.t (id int)"));
            // The pgsql implementation is bound to conn, and renameColumn below takes no
            // connection, so it relies on the one given here.
            AbsColumn column = AbsColumn.getColumn(conn, DBTypeEnum.pgsql);
            // The comment text holds an apostrophe, so the generated script has to quote it for
            // the column to be created at all.
            run(conn, column.getAddColSql("cl", "t", "c2", "varchar(10)", "'x'", "true", "it's", false));
            Map<String, String> prop = column.getColumnProp(conn, "cl", "t", "c2");
            // Postgres reports the default with its cast and the type in long form, so 'x' comes
            // back as 'x'::character varying and varchar(10) as character varying(10).
            assertEquals(Arrays.asList("'x'::character varying", "true", "it's", "character varying(10)"),
                    Arrays.asList(prop.get("default"), prop.get("not_null"), prop.get("annotation"), prop.get("col_type")));
            // Only the default differs between the two maps. The type is passed in upper case
            // while prop holds it in lower case, and the check below shows the default alone
            // changed.
            run(conn, column.getUpdateSql(prop, changed(prop, "cl", "t", "c2", "'y'"), "CHARACTER VARYING(10)", false));
            assertEquals("'y'::character varying", column.getColumnProp(conn, "cl", "t", "c2").get("default"));
            Map<String, String> idProp = column.getColumnProp(conn, "cl", "t", "id");
            // id was created nullable and with no default. Passing its current default back leaves
            // not_null as the only difference.
            Map<String, String> idNotNull = changed(idProp, "cl", "t", "id", idProp.get("default"));
            idNotNull.put("not_null", "true");
            run(conn, column.getUpdateSql(idProp, idNotNull, "INTEGER", false));
            assertEquals("true", column.getColumnProp(conn, "cl", "t", "id").get("not_null"));
            // a column editor opened on another connection leaves this one's connection alone
            try (Connection other = TestDb.conn(TestDb.mysql())) {
                AbsColumn.getColumn(other, DBTypeEnum.mysql);
            }
            // The listing below queries conn, so seeing c3 there shows that the rename went
            // through conn and not through the connection opened just above.
            column.renameColumn("cl", "t", "c2", "c3");
            // ordinal_position keeps the renamed column in c2's slot after id.
            assertEquals(Arrays.asList("id", "c3"), SqlQueryUtil.selectOneColumn(conn,
                    "select column_name from information_schema.columns where table_schema = 'cl' order by ordinal_position"));
            SqlExeUtil.executeUpdate(conn, "drop schema cl cascade");
        }
    }

    @Test
    public void mysqlColumnKeepsItsComment() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop table if exists cl_t", "create table cl_t (id int, qty int not null, ts timestamp default current_timestamp)"));
            AbsColumn column = AbsColumn.getColumn(conn, DBTypeEnum.mysql);
            // For MySQL the database name stands in the schema argument. The table was created
            // unqualified, so conn is on dbobj_test.
            run(conn, column.getAddColSql("dbobj_test", "cl_t", "c2", "varchar(10)", "'x'", "false", "it's", false));
            Map<String, String> prop = column.getColumnProp(conn, "dbobj_test", "cl_t", "c2");
            assertEquals("it's", prop.get("annotation"));
            // In MySQL a column change restates the whole column definition, so the comment
            // survives only if the update script carries it over.
            run(conn, column.getUpdateSql(prop, changed(prop, "dbobj_test", "cl_t", "c2", "'y'"), "varchar(10)", false));
            assertEquals(Arrays.asList("'y'", "it's"), Arrays.asList(SqlQueryUtil.selectOneStrMap(conn, "select column_default, column_comment "
                    + "from information_schema.columns where table_name = 'cl_t' and column_name = 'c2'").values().toArray()));
            Map<String, String> qty = column.getColumnProp(conn, "dbobj_test", "cl_t", "qty");
            // qty is NOT NULL with no default, and the new default is the empty string. The script
            // therefore has to treat "" as "no default" while it sets the comment to q.
            Map<String, String> qtyComment = changed(qty, "dbobj_test", "cl_t", "qty", "");
            qtyComment.put("annotation", "q");
            run(conn, column.getUpdateSql(qty, qtyComment, "int", false));
            assertEquals("q", column.getColumnProp(conn, "dbobj_test", "cl_t", "qty").get("annotation"));
            column.renameColumn("dbobj_test", "cl_t", "c2", "c3");
            // ts has a current_timestamp default, which must survive the rename. MySQL reports it
            // as current_timestamp(), and ordering by column_name puts c3 before ts2.
            column.renameColumn("dbobj_test", "cl_t", "ts", "ts2");
            assertEquals(Arrays.asList("'y'", "current_timestamp()"), SqlQueryUtil.selectOneColumn(conn, "select column_default "
                    + "from information_schema.columns where table_name = 'cl_t' and column_name in ('c3', 'ts2') order by column_name"));
            SqlExeUtil.executeUpdate(conn, "drop table cl_t");
        }
    }
}
