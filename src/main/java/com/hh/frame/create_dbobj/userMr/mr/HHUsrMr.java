/*
 * Reuses the PostgreSQL user builder for hhdb and replaces only the server privilege list, which
 * here is every database name in hh_database except template0 and template1.
 */
package com.hh.frame.create_dbobj.userMr.mr;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.version.VersionBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * hhdb 与 pgsql 有些不同，单独处理
 */
public class HHUsrMr extends PgUsrMr {

    public HHUsrMr(VersionBean bean) {
        super(bean);
    }

    @Override
    protected List<String> getServerPrivs(Connection conn) throws SQLException {
        String sql = "select datname from hh_database  where datname not in('template1','template0')";
        return SqlQueryUtil.selectOneColumn(conn, sql);
    }
}
