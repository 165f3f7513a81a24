/*
 * Lists Db2 tablespaces with their catalog attributes and page usage, joining SYSCAT.TABLESPACES
 * to SYSIBMADM.TBSP_UTILIZATION on the tablespace id.
 */
package com.hh.frame.dbobj2.db2;

import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 表空间：页数取自 SYSIBMADM.TBSP_UTILIZATION
 */
public class Db2Tablespace {

    /**
     * The left join keeps tablespaces that have no utilization row, and for those usable_page,
     * used_page and use_rate come back null.
     */
    private static final String SPACE_SQL = "select t.tbspaceid as id, t.tbspace as tablespace_name, u.tbsp_usable_pages as usable_page, "
            + "u.tbsp_used_pages as used_page, u.tbsp_utilization_percent as use_rate, t.tbspacetype as space_type, "
            + "t.datatype as data_type, t.pagesize as page_size, t.owner, t.create_time from syscat.tablespaces t "
            + "left join sysibmadm.tbsp_utilization u on u.tbsp_id = t.tbspaceid ";

    private final Connection conn;

    public Db2Tablespace(Connection conn) {
        this.conn = conn;
    }

    public List<Map<String, String>> getAllTablespace() throws SQLException {
        return SqlQueryUtil.selectStrMapList(conn, SPACE_SQL + "order by t.tbspace");
    }

    public Map<String, String> getProp(String name) throws SQLException {
        // SPACE_SQL has no WHERE of its own, so the name filter starts the clause here.
        return SqlQueryUtil.selectOneStrMap(conn, SPACE_SQL + "where t.tbspace = ?", name);
    }
}
