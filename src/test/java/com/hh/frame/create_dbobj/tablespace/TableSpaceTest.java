/*
 * Checks the tablespace SQL built from named fields in a JsonObject, for PostgreSQL, MySQL and
 * DB2, and creates one real PostgreSQL tablespace. getSql only builds text, so a null connection
 * is enough for it. addTableSpace runs the statement on the connection given to the constructor.
 */
package com.hh.frame.create_dbobj.tablespace;

import static org.junit.Assert.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.json.JsonObject;
import com.hh.frame.test.TestDb;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.Test;

public class TableSpaceTest {

    @Test
    public void sqlPerDatabase() throws Exception {
        // The same data yields different statements per database. PostgreSQL writes the owner and
        // a quoted location, while the MySQL output has no owner and uses the location as the
        // datafile.
        JsonObject data = new JsonObject().add("spaceName", "ts1").add("owner", "dbobj").add("location", "/data/ts1");
        assertEquals("create tablespace ts1 owner dbobj location '/data/ts1';",
                new TableSpace(DBTypeEnum.pgsql, null).getSql(data));
        assertEquals("create tablespace ts1 add datafile '/data/ts1'", new TableSpace(DBTypeEnum.mysql, null).getSql(data));
        // DB2 reads another set of keys: page size, management, container type, path and size. Its
        // expected text ends in a trailing space.
        data = new JsonObject().add("spaceName", "ts2").add("pageSize", "8K").add("managedBy", "DATABASE")
                .add("type", "FILE").add("filePath", "/db2/ts2").add("fileSize", "1000");
        assertEquals("CREATE REGULAR TABLESPACE ts2\nPAGESIZE 8K\nMANAGED BY DATABASE\nUSING (FILE '/db2/ts2' 1000) ",
                new TableSpace(DBTypeEnum.db2, null).getSql(data));
    }

    @Test
    public void addsPostgresTablespace() throws Exception {
        // The server needs an empty directory of its own user on this machine
        Path dir = Files.createTempDirectory("ts");
        // The lookup throws if this machine has no OS user named postgres, so the test needs the
        // server running locally.
        Files.setOwner(dir, dir.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("postgres"));
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            // A tablespace left by an earlier failed run is removed first, so that the create
            // cannot collide with it.
            SqlExeUtil.executeUpdate(conn, "drop tablespace if exists ts_t");
            new TableSpace(DBTypeEnum.pgsql, conn).addTableSpace(new JsonObject().add("spaceName", "ts_t").add("owner", "dbobj")
                    .add("location", dir.toString()));
            // pg_tablespace_location reports exactly the path passed in, confirming that the
            // location field was used.
            assertEquals(Arrays.asList(dir.toString()), SqlQueryUtil.selectOneColumn(conn,
                    "select pg_tablespace_location(oid) from pg_tablespace where spcname = 'ts_t'"));
            SqlExeUtil.executeUpdate(conn, "drop tablespace ts_t");
        }
    }
}
