/*
 * Checks the table-building tool across several database types. One helper builds the same
 * four-column table with a primary key, a default, a column comment and a table comment, taking
 * the type names for each database. The PostgreSQL and MySQL tests execute the generated SQL and
 * read the column metadata back from the server catalogs. The Oracle, DM, DB2 and SQL Server cases
 * compare generated text only. Further tests cover blank-name filtering in foreign keys and the
 * output printed by the sample main program.
 */
package com.hh.frame.create_dbobj.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.test.TestDb;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.Test;

public class CreateTableTest {

    /**
     * An integer key, a NUMBER(10,2)-like amount, a not-null VARCHAR(300) with default and comment,
     * and a timestamp of precision 3, with a table comment
     */
    private static CreateTableTool table(DBTypeEnum db, String schema, String... types) throws Exception {
        AbsCreateCol id = CreateTableUtil.getCreateCol(db, types[0], "id");
        AbsCreateCol name = CreateTableUtil.getCreateCol(db, types[2], "name", 300);
        name.setIsNoNull(true);
        // The default is given as a quoted SQL literal. The comment holds an apostrophe so each
        // database's escaping of it gets exercised.
        name.setDefValue("'x'");
        name.setColComment("it's");
        CreateTableTool tool = new CreateTableTool(db, schema, "t1");
        tool.addCol(id, CreateTableUtil.getCreateCol(db, types[1], "amt", 10, 2), name, CreateTableUtil.getCreateCol(db, types[3], "ts", 3));
        tool.addKey(CreateTableUtil.getCreatePk(db, id));
        tool.addTableComment("tab");
        return tool;
    }

    /**
     * The schema is the only bind parameter. Ordering by ordinal_position makes the result follow
     * the order in which the columns were added.
     */
    private static final String COLUMNS = "select column_name, data_type, numeric_precision, numeric_scale, character_maximum_length, "
            + "datetime_precision, is_nullable from information_schema.columns where table_schema = ? and table_name = 't1' order by ordinal_position";

    @Test
    public void createsPostgresTable() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop schema if exists ct1 cascade", "create schema ct1"));
            // toString on the tool yields the whole CREATE statement, which runs as a single
            // update.
            SqlExeUtil.executeUpdate(conn, table(DBTypeEnum.pgsql, "ct1", "INTEGER", "NUMERIC", "VARCHAR", "TIMESTAMPTZ").toString());
            assertEquals("[{column_name=id, data_type=integer, numeric_precision=32, numeric_scale=0, character_maximum_length=null, "
                    + "datetime_precision=null, is_nullable=NO}, {column_name=amt, data_type=numeric, numeric_precision=10, numeric_scale=2, "
                    + "character_maximum_length=null, datetime_precision=null, is_nullable=YES}, {column_name=name, data_type=character varying, "
                    + "numeric_precision=null, numeric_scale=null, character_maximum_length=300, datetime_precision=null, is_nullable=NO}, "
                    + "{column_name=ts, data_type=timestamp with time zone, numeric_precision=null, numeric_scale=null, "
                    + "character_maximum_length=null, datetime_precision=3, is_nullable=YES}]",
                    SqlQueryUtil.selectStrMapList(conn, COLUMNS, "ct1").toString());
            // Column number 3 is name in the order id, amt, name, ts, so col_description returns
            // its comment. union all places the table comment first.
            assertEquals(Arrays.asList("tab", "it's"), SqlQueryUtil.selectOneColumn(conn,
                    "select obj_description('ct1.t1'::regclass) union all select col_description('ct1.t1'::regclass, 3)"));
            SqlExeUtil.executeUpdate(conn, "drop schema ct1 cascade");
        }
    }

    @Test
    public void createsMysqlTableWithCommentAndOptions() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop database if exists ct1", "create database ct1"));
            CreateTableTool tool = table(DBTypeEnum.mysql, "ct1", "INT", "DECIMAL", "VARCHAR", "TIMESTAMP");
            // The setOther text ends up in the statement: the engine read back as MyISAM proves
            // it.
            tool.setOther(" ENGINE=MyISAM");
            SqlExeUtil.executeUpdate(conn, tool.toString());
            // The assertion compares the map's values by position, so it relies on the map keeping
            // the select's column order: table_comment, then engine.
            assertEquals(Arrays.asList("tab", "MyISAM"), Arrays.asList(SqlQueryUtil.selectOneStrMap(conn,
                    "select table_comment, engine from information_schema.tables where table_schema = 'ct1'").values().toArray()));
            assertEquals(Arrays.asList("10", "2", "it's", "3"), SqlQueryUtil.selectOneColumn(conn, "select numeric_precision from "
                    + "information_schema.columns where table_schema = 'ct1' and column_name = 'amt' union all select numeric_scale from "
                    + "information_schema.columns where table_schema = 'ct1' and column_name = 'amt' union all select column_comment from "
                    + "information_schema.columns where table_schema = 'ct1' and column_name = 'name' union all select datetime_precision "
                    + "from information_schema.columns where table_schema = 'ct1' and column_name = 'ts'"));
            SqlExeUtil.executeUpdate(conn, "drop database ct1");
        }
    }

    @Test
    public void otherDatabasesFollowTheirOwnRules() throws Exception {
        String ora = table(DBTypeEnum.oracle, "S", "INTEGER", "NUMBER", "VARCHAR2", "TIMESTAMP WITH TIME ZONE").toString();
        // For Oracle the timestamp precision goes inside TIMESTAMP(3), before WITH TIME ZONE, and
        // DEFAULT is written before NOT NULL.
        assertTrue(ora, ora.contains("name VARCHAR2(255) DEFAULT 'x' NOT NULL,\nts TIMESTAMP(3) WITH TIME ZONE,"));
        String dm = table(DBTypeEnum.dm, "S", "INT", "NUMBER", "VARCHAR2", "TIMESTAMP WITH LOCAL TIME ZONE").toString();
        assertTrue(dm, dm.contains("name VARCHAR2(255) DEFAULT 'x' NOT NULL,\nts TIMESTAMP(3) WITH LOCAL TIME ZONE,"));
        String db2 = table(DBTypeEnum.db2, "S", "INTEGER", "DECIMAL", "VARCHAR", "TIMESTAMP").toString();
        // For DB2 the schema name is quoted but the table and column names are not. The primary
        // key column gets NOT NULL written out.
        assertTrue(db2, db2.startsWith("CREATE TABLE \"S\".t1(\nid INTEGER NOT NULL,\namt DECIMAL(10,2),"));
        String mss = table(DBTypeEnum.sqlserver, "S", "INT", "DECIMAL", "NVARCHAR", "DATETIME2").toString();
        // For SQL Server, comments become sp_addextendedproperty calls with the apostrophe
        // doubled, and the column comment call comes last.
        assertTrue(mss, mss.endsWith("exec sp_addextendedproperty 'MS_Description', N'it''s', 'SCHEMA', N'S', 'TABLE', N't1', 'COLUMN', N'name' ;"));
    }

    @Test
    public void foreignKeysSkipBlankColumnNames() {
        // Blank names are dropped from both lists. ("a","") leaves one local column and
        // ("x","y","") leaves two referenced ones, so the two counts need not match.
        assertEquals("FOREIGN KEY (a) REFERENCES \"S\".\"T\" (\"x\",\"y\")", CreateTableUtil.getCreateFk(DBTypeEnum.pgsql,
                Arrays.asList("a", ""), "S", "T", Arrays.asList("x", "y", "")).toString());
        // In MySQL a name made only of a space also counts as blank, and the referenced schema,
        // table and columns are quoted with backticks.
        assertEquals("FOREIGN KEY (a) REFERENCES `S`.`T` (`x`)", CreateTableUtil.getCreateFk(DBTypeEnum.mysql,
                Arrays.asList("a", " "), "S", "T", Arrays.asList("x", "")).toString());
    }

    @Test
    public void readmeExamplePrintsMysqlTable() throws Exception {
        // System.out is redirected into a buffer and restored in finally, so an exception in main
        // cannot leave later tests writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // The fully qualified name is needed because plain Test would resolve to the imported
            // JUnit annotation.
            com.hh.frame.create_dbobj.table.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString("UTF-8").contains("CREATE TABLE `TEST`.T1(\nID INT(9) COMMENT '主键',\nNAME VARCHAR(20) COMMENT '姓名',\n"
                + "C_TIME TIMESTAMP(3) DEFAULT sysdate NOT NULL,\nPRIMARY KEY (ID),\nUNIQUE (ID,NAME),\n"
                + "FOREIGN KEY (ID) REFERENCES `TEST2`.`T2` (`ID`)\n) COMMENT = '测试表';"));
    }
}
