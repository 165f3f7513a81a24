/*
 * Reads Oracle tablespaces from dba_tablespaces joined to dba_data_files, giving one row per
 * tablespace with its file sizes summed; both queries share one select and one group by and differ
 * only in a name filter or an ordering.
 */
package com.hh.frame.dbobj2.ora;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 表空间：大小为其数据文件之和
 */
public class OraTableSpace {

    /**
     * The left join keeps tablespaces that have no row in dba_data_files, and their size sums come
     * back null; max(autoextensible) gives YES when any file is YES, because YES sorts after NO.
     */
    private static final String SPACE_SQL = "select t.tablespace_name, sum(f.bytes) as cur_size, sum(f.maxbytes) as max_size, "
            + "t.extent_management as tbs_local, t.status as online_status, max(f.autoextensible) as autoextensible, "
            + "t.contents as space_type, t.block_size as page_size from dba_tablespaces t left join dba_data_files f "
            + "on f.tablespace_name = t.tablespace_name ";

    private static final String GROUP = "group by t.tablespace_name, t.extent_management, t.status, t.contents, t.block_size ";

    private final Connection conn;

    public OraTableSpace(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllTableSpace() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, SPACE_SQL + GROUP + "order by t.tablespace_name");
    }

    public Map<String, String> getProp(String name) throws SQLException {
        // The where clause has to sit between SPACE_SQL and GROUP, and SPACE_SQL ends with a space
        // so the pieces join cleanly.
        return SqlQueryUtil.selectOneStrMap(conn, SPACE_SQL + "where t.tablespace_name = ? " + GROUP, name);
    }
}
