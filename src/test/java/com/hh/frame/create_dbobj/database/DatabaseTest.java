/*
 * Tests that build CREATE DATABASE statements from a JsonObject of form fields. On PostgreSQL and
 * MySQL, addDatabase executes the statement and the tests check the catalog. For SQL Server, DB2
 * and Oracle, only getSql's text is compared, so those Database objects get a null connection.
 */
package com.hh.frame.create_dbobj.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.test.TestDb;
import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;

import org.junit.Test;

public class DatabaseTest {

    @Test
    public void addDatabaseOnPostgres() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            // Dropping first keeps a database left over from an earlier run from making the create
            // fail.
            SqlExeUtil.executeUpdate(conn, "drop database if exists db_t");
            // The comment holds both an apostrophe and a semicolon, and the full text must come
            // back, so neither may break the generated script. The owner must already exist as a
            // role on the server.
            JsonObject data = new JsonObject().add("dbName", "db_t").add("owner", "dbobj")
                    .add("spaceName", "pg_default").add("comment", "it's new; really");
            new Database(DBTypeEnum.pgsql, conn).addDatabase(data);
            assertEquals("it's new; really", SqlQueryUtil.selectOneColumn(conn,
                    "select shobj_description(oid, 'pg_database') from pg_database where datname = 'db_t'").get(0));
            SqlExeUtil.executeUpdate(conn, "drop database db_t");
        }
    }

    @Test
    public void addDatabaseOnMysql() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.executeUpdate(conn, "drop database if exists db_t");
            // The check reads default_collation_name, so the collate field must reach the
            // statement.
            JsonObject data = new JsonObject().add("dbName", "db_t").add("charSet", "utf8mb4").add("collate", "utf8mb4_bin");
            new Database(DBTypeEnum.mysql, conn).addDatabase(data);
            assertEquals("utf8mb4_bin", SqlQueryUtil.selectOneColumn(conn,
                    "select default_collation_name from information_schema.schemata where schema_name = 'db_t'").get(0));
            SqlExeUtil.executeUpdate(conn, "drop database db_t");
        }
    }

    @Test
    public void sqlOfOtherDatabases() {
        // auto_incr is itself a JSON document stored as a string inside each file entry. In the
        // expected text, init_size 8 becomes SIZE = 8192KB and 1 becomes 1024KB, which is a factor
        // of 1024. maxSize 100mb and fileGrowth 64mb are upper-cased, 10% is kept as is, and the
        // log entry has no maxSize and so no MAXSIZE clause. Here the first entry becomes the
        // PRIMARY .mdf file and the second the LOG ON .ldf file, each path joined to its name with
        // a backslash.
        String files = "[{\"file_name\":\"d1\",\"file_path\":\"C:\\\\data\",\"init_size\":\"8\","
                + "\"auto_incr\":\"{\\\"maxSize\\\":\\\"100mb\\\",\\\"fileGrowth\\\":\\\"10%\\\"}\"},"
                + "{\"file_name\":\"d1_log\",\"file_path\":\"C:\\\\log\",\"init_size\":\"1\","
                + "\"auto_incr\":\"{\\\"fileGrowth\\\":\\\"64mb\\\"}\"}]";
        String sql = new Database(DBTypeEnum.sqlserver, null)
                .getSql(new JsonObject().add("dbName", "d1").add("owner", "sa").add("data", files));
        assertEquals("CREATE DATABASE [d1] ON PRIMARY \n( NAME = N'd1', FILENAME = N'C:\\data\\d1.mdf' , SIZE = 8192KB,"
                + " MAXSIZE = 100MB, FILEGROWTH = 10%)\nLOG ON \n( NAME = N'd1_log', FILENAME = N'C:\\log\\d1_log.ldf',"
                + " SIZE = 1024KB, FILEGROWTH = 64MB);\n\nEXEC [d1].dbo.sp_changedbowner @loginame = N'sa', @map = false\n", sql);
        // The expected DB2 text starts with "db2 " and contains COLLATE USING SYSTEM, which is not
        // among the given fields.
        String db2 = new Database(DBTypeEnum.db2, null)
                .getSql(new JsonObject().add("dbName", "d2").add("codeSet", "UTF-8").add("pageSize", "32768"));
        assertEquals("db2 CREATE DATABASE d2 USING CODESET UTF-8 COLLATE USING SYSTEM PAGESIZE 32768", db2);
        // Oracle yields an empty string.
        assertTrue(new Database(DBTypeEnum.oracle, null).getSql(new JsonObject()).isEmpty());
    }
}
