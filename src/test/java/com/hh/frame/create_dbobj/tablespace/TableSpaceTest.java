package com.hh.frame.create_dbobj.tablespace;

import static org.junit.Assert.assertEquals;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.json.JsonObject;

import org.junit.Test;

public class TableSpaceTest {

    @Test
    public void sqlPerDatabase() throws Exception {
        JsonObject data = new JsonObject().add("spaceName", "ts1").add("owner", "dbobj").add("location", "/data/ts1");
        assertEquals("create tablespace ts1 owner dbobj location '/data/ts1';",
                new TableSpace(DBTypeEnum.pgsql, null).getSql(data));
        assertEquals("create tablespace ts1 add datafile '/data/ts1'", new TableSpace(DBTypeEnum.mysql, null).getSql(data));
        data = new JsonObject().add("spaceName", "ts2").add("pageSize", "8K").add("managedBy", "DATABASE")
                .add("type", "FILE").add("filePath", "/db2/ts2").add("fileSize", "1000");
        assertEquals("CREATE REGULAR TABLESPACE ts2\nPAGESIZE 8K\nMANAGED BY DATABASE\nUSING (FILE '/db2/ts2' 1000) ",
                new TableSpace(DBTypeEnum.db2, null).getSql(data));
    }
}
